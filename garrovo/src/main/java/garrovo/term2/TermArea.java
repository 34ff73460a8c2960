package garrovo.term2;

import garrovo.AutotextPanel;
import garrovo.CLIButton;
import garrovo.KeypressReceiver;
import garrovo.MainOptions;
import garrovo.SearchPanel;
import garrovo.alarm.AlarmMarker;
import garrovo.commandparser.CLISession;
import garrovo.commandparser.CommandParser;
import garrovo.commandparser.SessionListener;
import garrovo.hyperlink.Hyperlink;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.watch.WatchGraphPanel;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

@SuppressWarnings("serial")
public class TermArea extends JPanel implements
		KeyListener, MouseListener, MouseMotionListener, SessionListener, ConnectionPropertyChangeListener {
	
	public int		termWidth	= 80;
	public int		termHeight	= 25;
	public int 		topRow=0;
	private Color backgroundColor = Color.WHITE;
	private Color foregroundColor = Color.BLACK;
	private Color caretColor = Color.RED;
	private Color hyperlinkColor=Color.BLUE;
	private boolean caretVisible=true;
	private boolean explicitCaretVisible=true;
	
	private Color colors[] = new Color[256];
	private int colorIndex = 16;

	
	public Terminal term;
	private boolean editable=true;
	private boolean inputAllowed=true; // not used

	private TermDocument doc;
	public TermDocument mainDoc;
	public TermDocument documentOverride;
	boolean annotationMode = false;
	private  String         prompt     				= "> ";
    private  boolean        prompting;
    public   int            promptRow=-1;
	private  StringBuffer   userCommand;
	
	private int userCommandIndex;
	private int lastUserCommandIndex;
    private String userCommandBeforeHistory;
	private CLISession session;
	
	TermCaret caret;
	
	private int selRowStart=-1;
	private int selPosStart=-1;
	private int selRowEnd=-1;
	private int selPosEnd=-1;
	
	private int markRow=-1,markPos=-1, dotRow=-1,dotPos=-1;
	private Color selectionBackground;
	private Color selectionForeground;	
	private boolean selectDrag=false;
	
	private int highlightRow=-1, highlightStart=-1, highlightEnd=-1;
	
	public int             descent;
	public int             charWidth  = 1;
	public int             charHeight = 1;
	private Font normalFont = new Font("Courier New", Font.PLAIN, 12);
	private Font boldFont = new Font("Courier New", Font.BOLD, 12);
	
	private Vector<TerminalListener> terminalListeners = new Vector<TerminalListener>();
	private Vector<TerminalKeyListener> terminalKeyListeners = new Vector<TerminalKeyListener>();
	private Vector<TerminalPromptListener> terminalPromptListeners = new Vector<TerminalPromptListener>();
	
	private TerminalKeyListener promptKeyListener, passThroughKeyListener;
	
	private HistoryPopup historyPopup = null;
	private TermPopupMenu clipboardMenu = null;
	private SearchPanel searchPanel = null;
	
	protected MainOptions mainOptions = null;
	
	private boolean localEcho =false;
	private boolean fontChanged = false;
	private boolean stopping =false;
	
	public TermArea() {
		super();

		setFocusable(true);
		setRequestFocusEnabled(true);
		requestFocusInWindow();
		Set<AWTKeyStroke> emptyKeySet = Collections.emptySet();
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, emptyKeySet);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		
		addComponentListener(new ComponentAdapter() {

			/**
			 * Respond to resizes of the main client component.
			 */
			public void componentResized(ComponentEvent e) {
				setSize(e.getComponent().getSize());
				if (historyPopup.isVisible()) {
					historyPopup.setVisible(false);
					historyActive=false;
				}
			}

			public void componentMoved(ComponentEvent e) {
				if (historyPopup.isVisible()) {
					historyPopup.setVisible(false);
					historyActive=false;
				}				
			}
			
		});
		
		addAncestorListener(new AncestorListener() {

			public void ancestorAdded(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
				if (historyPopup.isVisible()) {
					historyPopup.setVisible(false);
					historyActive=false;
				}				
			}

			public void ancestorRemoved(AncestorEvent event) {
			}
			
		});
		
		addHierarchyListener(new HierarchyListener() {

			public void hierarchyChanged(HierarchyEvent e) {
				if (historyPopup==null) {
					Window window = SwingUtilities.getWindowAncestor(thisTermArea);
					if (window instanceof Frame) {
						historyPopup = new HistoryPopup((Frame)window, historyModel);
						historyPopup.addHistoryListener(new HistoryListener() {

							public void commandChosen(String command) {
								TermArea.this.setCommand(command);
								fireUpdateLinkedTabs();
							}

							public void commandExecuted(String command) {
								TermArea.this.setCommand(command);
								TermArea.this.executeCommand();
							}
							
						});
					}					
				}
			}
			
		});
		

		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				caret.setFocused(true);
				TermArea.this.repaint(caret.x, caret.y, caret.width, caret.height);
			}
			
			public void focusLost(FocusEvent e) {
				caret.setFocused(false);
				TermArea.this.repaint(caret.x, caret.y, caret.width, caret.height);
			}

		});		
		
		// promptKeyListener is a private TerminalKeyListener that handles input when prompting=true;
		// this allows the panel to process commands locally instead of sending them over the connection
		promptKeyListener = new TerminalKeyListener() {

			@Override
			public void keyTyped(TerminalKeyEvent e) {

				if (!prompting || selectionCrossesPromptBoundary() || e.isControlDown()) {
					return;
				}

				if (keypressInterceptor!=null) {
					if (e.getKeyChar() == '\n') {
						subShell.input(getCommand());
					}
					if (e.getKeyChar() != '\u0016') {
						keypressInterceptor.keyPressed(e.getKeyChar());
					}
					e.consume();
					return;
				}
				
				switch (e.getKeyChar()) {

				// handle the Enter key
				case KeyEvent.VK_ENTER: 
					if (commandCompletionActive) {						
						getCommandCompletion();
						endCommandCompletion();
					} else if (subShell==null) {
						executeCommand();
						resetUserCommand();
						e.consume();

						// for subshell purposes, handle entry here
					} else {	
						subShell.input(getCommand());
					}
					break;

					// handle the Tab key
				case KeyEvent.VK_TAB: 
					if (!commandCompletionActive) {
						for (int i = 0; i < terminalListeners.size(); i++) {
							terminalListeners.get(i).issueCommandCompletionRequest();
						}	
					}

					break;
					// handle the Escape key
					case KeyEvent.VK_ESCAPE:
						break;

						// handle the Backspace key
						case KeyEvent.VK_BACK_SPACE: 
							if (selRowStart==promptRow && selPosStart>=prompt.length()) {
								deleteCommandSelection();
								break;
							}
							if (userCommandIndex >0) {
								userCommandIndex--;
								userCommand.delete(userCommandIndex, userCommandIndex+1);
								reprintCommand();
							}
							break;

							// handle the Delete key
							case KeyEvent.VK_DELETE: {
								if (selRowStart >= promptRow && (selPosStart >= prompt.length() || selRowStart>promptRow)) {
									deleteCommandSelection();
									break;
								}
								userCommand.delete(userCommandIndex, userCommandIndex+1);
								reprintCommand();
								break;
							}

							// all other keys
							default: 
								if (selRowStart==promptRow && selPosStart>=prompt.length()) {
									deleteCommandSelection();
								}
								userCommand.insert(userCommandIndex, e.getKeyChar());
							userCommandIndex++;
							reprintCommand();

							// since we are editing the command, set this flag here even if
							// if the user hits a key that propagates up to the keyPressed method
							if (componentHistoryPromptPosition != -1 && e.getKeyCode()!=KeyEvent.VK_CONTROL && 
									(e.getKeyCode()!=KeyEvent.VK_P && e.getKeyCode()!=KeyEvent.VK_N || !e.isControlDown())) {
								setCommand(getCommand());
								componentHistoryPromptPosition = -1;
						         fireUpdateLinkedTabs();
							}
							break;
					}
				if (commandCompletionActive) {
					filterCommandCompletion();
				}
			}	
		};
			
			addTerminalKeyListener(promptKeyListener);

			caret = new TermCaret(this);

			colors[0]=Color.BLACK;
			colors[1]=Color.WHITE;
			colors[2]=Color.RED;
			colors[3]=new Color(18, 173, 43);
			colors[4]=Color.YELLOW;
			colors[5]=Color.BLUE;
			colors[6]=Color.MAGENTA;
			colors[7]=Color.CYAN;
			colors[8]=new Color(255, 100, 100);
			colors[9]=Color.YELLOW;

			colors[10]=backgroundColor;
			colors[11]=foregroundColor;
			colors[12]=Color.lightGray;

			for (int i=0; i<WatchGraphPanel.graphColors.length; i++) {
				colors[32 + i] = WatchGraphPanel.graphColors[i];
			}
			selectionBackground=(Color)UIManager.get("TextArea.selectionBackground");
			selectionForeground=(Color)UIManager.get("TextArea.selectionForeground");
			
			historyModel = new HistoryModel();
			mainOptions = MainOptions.getInstance();
			session = new CLISession();
			session.addSessionListener(this);
			userCommand = new StringBuffer();
	}

	private int j;
	private TermRow trow;
	private StyleSpan ss;
	private int lastpos;
	private int start, end;
	private Rectangle r;
	private int startrow, endrow;
	private int startcol, endcol;
	private TermArea thisTermArea = this;
	
	@Override
	public void paintComponent (Graphics g) {
		super.paintComponent(g);
		if (fontChanged) {
			updateFontMetrics();
		}

		r = g.getClipBounds();
		startrow=topRow+r.y/charHeight;
		endrow=startrow+r.height/charHeight;

		// paint background color first
		g.setColor(backgroundColor);
		g.fillRect(r.x, r.y, r.width, r.height);

		g.setColor(foregroundColor);
		for (int i=startrow; i<=endrow && i<doc.scrollbackLines; i++) {
			trow = doc.trows[i];
			
			if (trow == null) {
				continue;
			}
			
			if (trow.row!=null) { // draw row

				if (trow.styles==null) {
					g.setFont(normalFont);
					g.setColor(foregroundColor);
					drawString(g, new String(trow.row), 2, charHeight*(i-topRow)-descent+charHeight + 4);

				} else {
					lastpos=0;
					// paint each text substring atomically
					for (j=0; j<trow.styles.length; j++) { 

						
						ss=trow.styles[j];

						if (ss.len<=0) {
							continue;
						}
						
						if (ss.pos>lastpos && lastpos<trow.row.length) {
							g.setFont(normalFont);
							g.setColor(foregroundColor);
							drawString(g, new String(trow.row, lastpos, ss.pos-lastpos), 2+lastpos*charWidth,
								charHeight*(i-topRow)-descent+charHeight + 4);
						}

						g.setColor(colors[(ss.style&0x10)==0 ? ss.bg : ss.fg]);
						g.fillRect(2+ss.pos*charWidth, 					// *charWidth since each char has fixed width
								charHeight*(i-topRow)-descent + 4, 		// -row*charHeight; controls y offset
								ss.len*charWidth, charHeight);

						g.setFont((ss.style&1)!=0 ? boldFont : normalFont);
						g.setColor(((ss.style&0x40)!=0) ? 
								hyperlinkColor : colors[(ss.style&0x10)==0 ? ss.fg : ss.bg]);
						
						if (ss.pos >= 0 && Math.min(ss.len,trow.row.length-ss.pos) >=0) {
							drawString(g, new String(trow.row, ss.pos, Math.min(ss.len,trow.row.length-ss.pos)), 2+ss.pos*charWidth, 			// *charWidth since each char
									charHeight*(i-topRow)-descent+charHeight + 4); // row*charHeight; controls y offset
							if ((ss.style&2)!=0) {								
								g.drawLine(2+ss.pos*charWidth, charHeight*(i-topRow)-descent*2+1+charHeight + 4,
										2+(ss.pos+ss.len)*charWidth, charHeight*(i-topRow)-descent*2+1+charHeight + 4);
							}
						}

						lastpos=ss.pos+ss.len;
					}

					// any text beyond the last style span is drawn in the foreground color
					if (lastpos < trow.row.length) {
						g.setFont(normalFont);
						g.setColor(foregroundColor);
						drawString(g, new String(trow.row, lastpos, trow.row.length-lastpos),
								2+lastpos*charWidth, charHeight*(i-topRow)-descent+charHeight + 4);
					
					}
				}

				// paint selection background
				if (i>=selRowStart && i<=selRowEnd) {
					g.setFont(normalFont);
					g.setColor(selectionBackground);

					start = (i==selRowStart) ? selPosStart : 0;
					end   = (i==selRowEnd)   ? selPosEnd : trow.row.length;
					if (start>trow.row.length) {
						start=trow.row.length;
					}
					if (end>trow.row.length) {
						end=trow.row.length;
					}
					g.fillRect(2+start*charWidth, charHeight*(i-topRow)-descent + 4, (end-start)*charWidth, charHeight);

					g.setColor(selectionForeground);
					drawString(g, new String(trow.row, start, end-start), 2+start*charWidth, charHeight*(i-topRow)-descent + charHeight + 4);
				}

				// paint highlight row
				if (i==highlightRow) {
					g.setFont(normalFont);
					g.setColor(Color.YELLOW);

					g.fillRect(2+highlightStart*charWidth, charHeight*(i-topRow)-descent + 4, (highlightEnd-highlightStart)*charWidth, charHeight);

					g.setColor(Color.BLACK);
					drawString(g, new String(trow.row, highlightStart, highlightEnd-highlightStart), 2+highlightStart*charWidth, charHeight*(i-topRow)-descent + charHeight + 4);
				}

				// paint caret
				if (i== term.homeRow+term.row && caretVisible) {
					caret.paint(g);
				}
			} else if (trow.icon!=null) { // draw icon
				g.drawImage(trow.icon.getImage(), 2, charHeight*(i-topRow)-descent + 4, this);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		if (scriptRunning && !scriptUserInputAllowed) {
			e.consume();
			return;
		}
		
		if (e.getKeyCode() != KeyEvent.VK_PAGE_UP && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN) {
			fireTerminalKeyPressed();
		}
		
		if (!prompting) {
		
				switch(e.getKeyCode()) {
				case KeyEvent.VK_TAB:
					e.consume();
					break;
				case KeyEvent.VK_LEFT: 
					fireKeyTyped(new TerminalKeyEvent(e,term.deckm ? "\033OD" : "\033[D")); 
					break;
				case KeyEvent.VK_RIGHT: 
					fireKeyTyped(new TerminalKeyEvent(e,term.deckm ? "\033OC" : "\033[C")); 
					break;
				case KeyEvent.VK_UP:  
					fireKeyTyped(new TerminalKeyEvent(e,term.deckm ? "\033OA" : "\033[A")); 
					break;
				case KeyEvent.VK_DOWN: 
					fireKeyTyped(new TerminalKeyEvent(e,term.deckm ? "\033OB" : "\033[B")); 
					break;
				case KeyEvent.VK_PAGE_UP:
					for (TerminalListener tl : terminalListeners) {
						tl.pageUp();
					}
					break;
				case KeyEvent.VK_PAGE_DOWN:
					for (TerminalListener tl : terminalListeners) {
						tl.pageDown();
					}
					break;
				case KeyEvent.VK_INSERT:
					if (e.isShiftDown()) {
						cliPaste();
					}
					break;
				}
		} else {
			if (commandCompletionActive) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_DOWN:
					commandCompletionContent.down();
					e.consume();
					break;
				case KeyEvent.VK_UP:
					commandCompletionContent.up();
					e.consume();
					break;
				case KeyEvent.VK_ESCAPE:
					endCommandCompletion();
					e.consume();
					break;
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_BACK_SPACE:
					if (userCommandIndex <= commandCompletionStartIndex) {
						endCommandCompletion();
					} else {
						filterCommandCompletion();
					}
					break;
				case KeyEvent.VK_SPACE:
					endCommandCompletion();
					break;
				case KeyEvent.VK_PAGE_UP:
					commandCompletionContent.pgup();
					e.consume();
					break;
				case KeyEvent.VK_PAGE_DOWN:
					commandCompletionContent.pgdn();
					e.consume();
					break;
				case KeyEvent.VK_HOME:
					commandCompletionContent.home();
					e.consume();
					break;
				case KeyEvent.VK_END:
					commandCompletionContent.end();
					e.consume();
					break;
				case KeyEvent.VK_SLASH:
					endCommandCompletion();
					break;
				default:
				}
				return;
			}
			if (historyActive && e.getKeyCode()!= KeyEvent.VK_UP && e.getKeyCode()!= KeyEvent.VK_DOWN) {
				historyPopup.setVisible(false);
				historyActive=false;
			}
			if (keypressInterceptor!=null) {
				if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					e.consume();
				}
				return;
			}
			
			switch (e.getKeyCode()) {

			case KeyEvent.VK_PAGE_UP:
				for (TerminalListener tl : terminalListeners) {
					tl.pageUp();
				}
				break;
			case KeyEvent.VK_PAGE_DOWN:
				for (TerminalListener tl : terminalListeners) {
					tl.pageDown();
				}
				break;
				case KeyEvent.VK_E:
				case KeyEvent.VK_END:
				if (e.getKeyCode()!=KeyEvent.VK_END) { // allow for end key; not just control-e
					if (e.isControlDown() && !processSpecialControlCharacters((char)5)) {
						updateSelectionBefore(e);
						userCommandIndex = userCommand.length();
						updateSelectionAfter(e);
						updatePromptPosition();
					}
				} else {
					updateSelectionBefore(e);
					userCommandIndex = userCommand.length();
					updateSelectionAfter(e);
					updatePromptPosition();
				}
				
				break;

			case KeyEvent.VK_F:
			case KeyEvent.VK_RIGHT:
				if (e.getKeyCode()!=KeyEvent.VK_RIGHT) { // allow for right key; not just control-f
					if (e.isControlDown() && !processSpecialControlCharacters((char)6)) {
						if (userCommandIndex < userCommand.length()) {
							updateSelectionBefore(e);

								if (e.isControlDown() && e.getKeyCode()!=KeyEvent.VK_F) {
									lastUserCommandIndex = userCommandIndex;
									
									// for ctrl-right move to the start of the next word
									userCommandIndex++;
									
									// scroll ahead past space separators
									while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex)==' ') {
										userCommandIndex++;
									}
									while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex-1)!=' ') {
										userCommandIndex++;
									}
									while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex)==' ') {
										userCommandIndex++;
									}
									updatePromptPosition();
								} else {
									userCommandIndex++;
									updatePromptPosition();
								}
							
							updateSelectionAfter(e);
						}
					}
				} else {					
					if (userCommandIndex < userCommand.length()) {
						updateSelectionBefore(e);

							if (e.isControlDown() && e.getKeyCode()!=KeyEvent.VK_F) {
								lastUserCommandIndex = userCommandIndex;
								
								// for ctrl-right move to the start of the next word
								userCommandIndex++;
								
								// scroll ahead past space separators
								while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex)==' ') {
									userCommandIndex++;
								}
								while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex-1)!=' ') {
									userCommandIndex++;
								}
								while (userCommandIndex < userCommand.length() && userCommand.charAt(userCommandIndex)==' ') {
									userCommandIndex++;
								}
								updatePromptPosition();
							} else {
								userCommandIndex++;
								updatePromptPosition();
							}
						
						updateSelectionAfter(e);
					}
				}
				break;

			case KeyEvent.VK_B:
			case KeyEvent.VK_LEFT:
						
				if (e.getKeyCode()!=KeyEvent.VK_LEFT) { // allow for left key; not just control-b
					if (!e.isControlDown() || processSpecialControlCharacters((char)2)) {
						break;
					} 
				}

				if (userCommandIndex > 0) {
					updateSelectionBefore(e);

						if (e.isControlDown() && e.getKeyCode()!=KeyEvent.VK_B) {
							lastUserCommandIndex = userCommandIndex;
							
							// for ctrl-left move to the beginning of the word before
							userCommandIndex--;
							
							// scroll back past space separators
							while (userCommandIndex > 0 && userCommand.charAt(userCommandIndex) ==' ') {
								userCommandIndex--;
							}
							while (userCommandIndex > 0 && userCommand.charAt(userCommandIndex-1)!=' ') {
								userCommandIndex--;
							}
							updatePromptPosition();
						} else {
							userCommandIndex--;
							updatePromptPosition();
						}
					
					updateSelectionAfter(e);
				}
				break;
							
			case KeyEvent.VK_UP:
				if (!historyPopup.isVisible() ) {
					showHistoryPopup();
				}
				previousHistory();			
				break;

			case KeyEvent.VK_DOWN:
				if (historyActive) {
					if (!historyPopup.next()) {
						setCommand(userCommandBeforeHistory!=null ? userCommandBeforeHistory : "");
						historyPopup.setVisible(false);
						historyActive=false;
					}
				} 
				break;

				case KeyEvent.VK_N: // ctrl-n, get next component history
					if ((e.getModifiers() & KeyEvent.CTRL_MASK)!=0 && compHistoryEnabled && !getCommand().startsWith("~")) {
						e.consume();
						if (componentHistoryIndex < historyModel.getSize() -1) {
							componentHistoryIndex++;
							String command = (String)historyModel.getElementAt(componentHistoryIndex);

							for (TerminalListener tl : terminalListeners) {
								tl.lookupCommandHistory(command);
							}
						}
					}
					break;
				case KeyEvent.VK_D: // ctrl-d
					if (e.isControlDown() && !processSpecialControlCharacters((char)4)) {
						if (selRowStart==promptRow && selPosStart>=prompt.length()) {
							deleteCommandSelection();
							break;
						}
						term.printDelete(1);
						userCommand.delete(userCommandIndex, userCommandIndex+1);
					}
					break;

				case KeyEvent.VK_P: // ctrl-p, get previous component history
					if ((e.getModifiers() & KeyEvent.CTRL_MASK)!=0 && compHistoryEnabled && !getCommand().startsWith("~")
							&& !processSpecialControlCharacters((char)16)) {
						e.consume();
						if (componentHistoryIndex > 0) {
							componentHistoryIndex--;
							String command = (String)historyModel.getElementAt(componentHistoryIndex);

							for (TerminalListener tl : terminalListeners) {
								tl.lookupCommandHistory(command);
							}
						}
					}
					break;
				case KeyEvent.VK_H: // ctrl-h
					if (e.isControlDown() && !processSpecialControlCharacters((char)8)) {
						if (userCommandIndex > 0) {
							userCommandIndex--;
							userCommand.delete(userCommandIndex, userCommandIndex+1);
							reprintCommand();
						}
					}
					break;
				case KeyEvent.VK_K: // ctrl-k
					if (e.isControlDown() && !processSpecialControlCharacters((char)11)) {
						if (userCommandIndex <userCommand.length()) {
							selRowStart = promptRow;
							selPosStart = userCommandIndex+prompt.length();
							selPosEnd = userCommand.length()+prompt.length();
							deleteCommandSelection();
						}
					}
					break;
					case KeyEvent.VK_W: // delete word to the left
						if (e.isControlDown() && !processSpecialControlCharacters((char)23) && userCommandIndex >0) {
							selRowStart = promptRow;
							selPosStart = prompt.length();
							selPosEnd = prompt.length()+userCommandIndex;
							deleteCommandSelection();
						}
						break;
					case KeyEvent.VK_A:
					case KeyEvent.VK_HOME:
						if (e.getKeyCode()!=KeyEvent.VK_HOME) { // allow for home key; not just control-a
							if (!e.isControlDown() || processSpecialControlCharacters((char)1)) {
								break;
							} 
						} 					
							updateSelectionBefore(e);
							userCommandIndex = 0;
							updatePromptPosition();
							updateSelectionAfter(e);						
						break;
						
					case KeyEvent.VK_Z: // ctrl-z
						if ((e.getModifiers() & KeyEvent.CTRL_MASK)!=0) {
							e.consume();
							fireKeyTyped(new TerminalKeyEvent(e,new String(new char[] {(char)26})));
						}

						break;

						case KeyEvent.VK_L: // ctrl-l to clear the screen
							if ((e.getModifiers() &	KeyEvent.CTRL_MASK)!=0) {
								processSpecialControlCharacters((char)(12));
							}
							break;
			}
		}
	}

	public void setPromptCursorPosition(int pos) {
		if (pos < userCommand.length()) {
			userCommandIndex = pos;
			term.moveTo(promptRow+(userCommandIndex+prompt.length())/termWidth, (userCommandIndex+prompt.length())%termWidth);
		}
		
	}
	/**
	 * Move the Terminal cursor to the current user command cursor position
	 */
	private void updatePromptPosition() {
		term.moveTo(promptRow+(userCommandIndex+prompt.length())/termWidth, (userCommandIndex+prompt.length())%termWidth);
		firePromptCursorMoved();
	}

	/**
	 * Get the user command cursor position, used to handle mouse clicks inside the prompt.
	 * @param row		the row of the click
	 * @param col		the col of the click
	 * @return			the cursor position (index) equivalent to the row and col
	 */
	private int getUserCommandIndex(int row, int col) {
		if (row< promptRow || !prompting) {
			return 0;
		}
		
		int index;
		
		if (row == promptRow) {
			index=col-prompt.length();
		} else {
			index = termWidth-prompt.length();
			for (int i=promptRow+1; i<row; i++) {
				index+=termWidth;
			}
			index+=col;
		}
		if (index > userCommand.length()) {
			index = userCommand.length();
		}
		return index;
	}
	
	/**
	 * Reprint a command that is already in the userCommand
	 */
	private void reprintCommand() {
		int lastUserCommandIndex = userCommandIndex;
		setCommand(getCommand());
		userCommandIndex = lastUserCommandIndex;
		updatePromptPosition();
	}
	
	private void filterCommandCompletion() {
		commandCompletionContent.filterChoices(userCommand.substring(commandCompletionStartIndex));
	}
	
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * keyTyped handles all key input to the terminal.
	 *
	 */
	public void keyTyped(KeyEvent e) {
		
		if (e.getSource()==this) {
			fireKeyTypedOnLinkedTabs(e);
		}
		
		if (scriptRunning && !scriptUserInputAllowed) {
			e.consume();
			return;
		}
		
		if (keypressInterceptor!=null) {
			if (subShell!=null && e.getKeyChar() == '\n') {
				subShell.input(getCommand());
			}
			if (e.getKeyChar() != '\u0016') {
				keypressInterceptor.keyPressed(e.getKeyChar());
			}
			e.consume();
			return;
		}
		
		if (e.isControlDown()) {
			switch (e.getKeyChar()) {

				case '\u0003':
					if (!isSelectionEmpty()) {
						return;
					}
				default:
			}
		}

		// handle a -more- prompt from the server
		if( term.promptingForMore ) {
			term.morePromptReturnChar= Character.toUpperCase(e.getKeyChar());
			e.consume();
			term.promptingForMore = false;
		}

		if (localEcho && !prompting) {
			term.print(e.getKeyChar());
		}
		if (!e.isConsumed()) {
			fireKeyTyped(new TerminalKeyEvent(this,e.getKeyCode(), e.getKeyChar(), ""+e.getKeyChar(), e.getModifiers()));			
		}
	}
	
	public boolean getEcho() {
		return localEcho;
	}
	
	public void setEchoOn(boolean echo_on) {
		if(localEcho != echo_on) {
			localEcho = echo_on;
			fireSetLocalEcho(echo_on);
		}
	}

	public void cleanup() {
		caret.deinstall();
	}

	public Terminal getTerminal() {
		return term;
	}

	public void setInputAllowed(boolean b) {
		inputAllowed=b;
	}

	public void setEditable(boolean b) {
		editable=b;
	}

	public boolean isEditable() { return editable; }

    private void setupCommandCompletion() {
    	commandCompletionWindow = new JWindow(SwingUtilities.getWindowAncestor(this));	
        commandCompletionWindow.setName("Command completion window");
        commandCompletionContent = new AutotextPanel();
        commandCompletionContent.setEnterAction(new Runnable() {
        	
        	public void run() {
				  getCommandCompletion();
				  endCommandCompletion();
        	}
        	
        });
        commandCompletionContent.setEscapeAction(new Runnable() {
        	
        	public void run() {
				  endCommandCompletion();
        	}
        	
        });
        commandCompletionWindow.setContentPane(commandCompletionContent);   
		commandCompletionContent.setChooseAction(new Runnable() {
			public void run() {
				getCommandCompletion();
				endCommandCompletion();
			}
 		});       
    }
    
    private boolean commandCompletionActive=false;
    private int commandCompletionStartIndex=0;
    private JWindow commandCompletionWindow = null;
    private AutotextPanel commandCompletionContent;
    
    /**
     * start the autotext panel.
     */
    public void startCommandCompletion() {
    	
    	commandCompletionActive = true;
    	commandCompletionStartIndex = userCommandIndex;
    	
    	if (commandCompletionWindow==null) {
    		setupCommandCompletion();
    	}
    	commandCompletionContent.setHeaderText("Autotext");
    	commandCompletionContent.removeAllChoices();
		for (int i=0; i<terminalListeners.size(); i++) {
			 terminalListeners.get(i).getAutotextChoices(commandCompletionContent, getCommand());
		 }
    	commandCompletionContent.finish();
    	commandCompletionWindow.pack();
    	commandCompletionContent.setParentWindow(commandCompletionWindow);

      	// position the window
      	Point windowPosition = new Point(term.col*charWidth, term.row*charHeight);
      	SwingUtilities.convertPointToScreen(windowPosition, this);
      	windowPosition.y += charHeight;
      	windowPosition.y -= commandCompletionWindow.getHeight()+charHeight;
    	commandCompletionWindow.setLocation(windowPosition);
    	
    	if (commandCompletionContent.getChoiceCount()>0) {
    		
    		if (commandCompletionContent.getChoiceCount() == 1) {
				  getCommandCompletion();
				  endCommandCompletion();  			
    		} else {
    			commandCompletionContent.revalidate();
                commandCompletionContent.validate();
    			commandCompletionWindow.setVisible(true);
    			grabFocus();
    		}
		} else {
			endCommandCompletion();
		}
    	
    	setEditable(true);
    }
    
    /**
     * handle an autotext choice; insert the text from the panel
     */
    private void getCommandCompletion() {
    	String autoText = commandCompletionContent.getSelectedItem();
    	
    	if (autoText!=null) {
	    	userCommand.delete(commandCompletionStartIndex, userCommand.length());
	    	userCommand.append(autoText);
	    	setCommand(userCommand.toString());	 
    	}
    }

    /**
     * Close the window and exit autotext mode
     */
    private void endCommandCompletion() {
    	commandCompletionActive=false;
    	commandCompletionWindow.setVisible(false);
    	commandCompletionWindow.dispose();
    	grabFocus();
    }
    
	public int getCharWidth() { return charWidth; }

	public int getCharHeight() { return charHeight; }

	
	public void print(String s) {
		term.print(s);
	}

	public void setTerminal(Terminal term) {
		this.term=term;
		doc=term.doc;
		mainDoc=doc;
		caret.setTerminal(term);
		session.cli = term;
	}

    public void scrollTo(int row) {
		topRow=row;
		repaint();
	}

	public void scrollToCaret() {
		fireRowCountChanged(term.bottomRow+1);
	}
	
	private int addColor(Color c) {
		if (colorIndex>=255) {
			return -1;
		}
		colorIndex++;
		colors[colorIndex]=c;
		return colorIndex;		
	}
	
	public void setCLIBackgroundColor(Color c) {
		setBackground(c);	
		backgroundColor=c;
		if ( colors!=null) {
		  colors[10]=c;
		}
	}

	public void setCLIForegroundColor(Color c) {
		setForeground(c);
		foregroundColor=c;
		if ( colors!=null) {
		  colors[11]=c;
		}
	}

	public void setCaretColor(Color c) { caretColor=c; }
	public Color getCaretColor() { return caretColor; }

	public void setCaretVisible(boolean b) { caret.setVisible(false); explicitCaretVisible=b; caretVisible=b; }

	public void setPrompt(String s) { this.prompt=s; }

	public String getPrompt() { return this.prompt; }

	public int getPromptIndex() { return userCommandIndex; }

	public void commandPrompt() {
		if (!isLastLineEmpty(1)) {
			term.println();
		}
		setPrompting(true);
		print("\033[1m"+prompt);
		promptRow = term.row+term.homeRow;
		userCommand = new StringBuffer();
		userCommandIndex = 0;
		
		// any hyperlinks that were in the last command are now stale, so clear them
		term.hyperlinks.clearExpiredHyperlinks();
	}

	public void subShellPrompt(String prompt) {
		setPrompt(prompt);
		setPrompting(true);
		promptRow = term.row+term.homeRow;
		userCommand = new StringBuffer();
		userCommandIndex = 0;
	}
	
	public void disableCommandPrompt() {
		setPrompting(false);
		print("\033[m\r\n");
	}

	public void hideCommandPrompt() {
		setPrompting(false);
		setCommand("");
		term.print("\r");
		term.printEraseEOL();
	}

	public void setCommand(String s) {
		userCommand.replace(0, userCommand.length(), s);
		if (!prompting) {
			return;
		}
		
		if (term.echoOn) {
			term.moveTo(promptRow, prompt.length());
		}
		term.printEraseEOS();
		if (s.indexOf('\n')==-1) {
			term.print(s);
		} else {
			term.print(s.substring(0,s.indexOf('\n'))); // print only the first line
		}
		userCommandIndex=userCommand.length();
		clearSelection();

		// if the history popup is showing and it is above the current row, adjust its position
		if (historyPopup!=null && historyPopup.isVisible() && historyPopup.isAbovePrompt() && 
				historyPopup.getY() >= (promptRow-topRow)*charHeight) {
			Point windowPosition = new Point(prompt.length()*charWidth, (promptRow-topRow)*charHeight - historyPopup.getHeight());
			SwingUtilities.convertPointToScreen(windowPosition, this);
			historyPopup.setLocation(windowPosition);
			
		}
	}
	
	public String getCommand() {					
		return userCommand.toString();
	}

	public void executeCommand(String command) {
		if (!prompting) {
			return;
		}

		componentHistoryIndex = historyModel.getSize();
		componentHistoryPromptPosition = -1;

		setCommand(command);
		executeCommand();

	}
	
	public void commandStarting() {
		clearSelection();
		
		if (userCommand.toString().trim().length()>0) {
			for (int i=0; i<terminalListeners.size(); i++) {
				if (terminalListeners.get(i).isRecordingHistory()) {
					historyPopup.addCommand(userCommand.toString().trim());
					break;
				}
			}
		}
		term.print("\033[m");
		if (!isLastLineEmpty(0)) {
			term.print("\r\n");
		}
		setPrompting(false);
	}
	
	/**
	 * Show a command in the prompt, then execute it.
	 */
	public void executeCommand() {
		if (!prompting) {
			return;
		}

		// if logging, print the full command to the logfile
		term.printToLogfile("\r\n"+prompt+userCommand);
		setCommand(getCommand());
		if (!CommandParser.getInstance().execute(userCommand.toString().trim(), session)) {
			fireExecuteCommand(userCommand.toString().trim());
		}
		
	}

    public void commandComplete() {
		commandPrompt();		
	}
    
    public boolean isPrompting() { return prompting; }

    public void setPrompting(boolean b) { 
		prompting = b;
		if (b) {
			promptRow = term.row+term.homeRow;
		}
	}

    /**
     * True if any portion of the selection falls within the prompt, give or
     * take 1 character.
     */
    public boolean selectionCrossesPromptBoundary() {
		return (prompting && selRowStart!=-1 &&
				selRowStart<=promptRow && selRowEnd >=promptRow &&
				selPosStart < prompt.length()-1 && selPosEnd>prompt.length());
	}

    private HistoryModel historyModel;
    
	private void drawString(Graphics g, String s, int x, int y) {
		g.drawString(s, x, y-descent);
	}

	public HistoryPopup getHistoryPopup() { return historyPopup; }

	public void showHistoryPopup() {
		if (historyPopup.getCount() > 1 && MainOptions.historyPopupEnabled) {	
			userCommandBeforeHistory = userCommand.toString();
			historyPopup.pack();
			if (historyPopup.getWidth()<200) {
				historyPopup.setSize(200, historyPopup.getHeight());
			}
			Point windowPosition = new Point(prompt.length()*charWidth, (promptRow-topRow)*charHeight);
			SwingUtilities.convertPointToScreen(windowPosition, this);
			Point termAreaPosition = new Point(0, 0);
			SwingUtilities.convertPointToScreen(termAreaPosition, this);

	        if (windowPosition.y+charHeight-historyPopup.getHeight()-charHeight > termAreaPosition.getY()
	        		  ) {
				windowPosition.y-=historyPopup.getHeight();
				historyPopup.setAbovePrompt(true);
			} else {
	        	windowPosition.y+=charHeight;
	        	historyPopup.setAbovePrompt(false);
			}
	        historyPopup.setLocation(windowPosition);
	        if (historyPopup.getWidth() > (termWidth - prompt.length())*charWidth * .8) {
	        	historyPopup.setSize( (int)((termWidth - prompt.length())*charWidth * .8), historyPopup.getHeight());
	        }
			historyPopup.gotoLast();			
			historyPopup.setVisible(true);
		}		
		historyActive=true;
	}
	
    
    /* 
     * update the selection, before the user command has been processed; if the shift key is down, then rather
     * than clear the selection, enable it and keep it while the user key is processed
     */
	private void updateSelectionBefore(KeyEvent e) {		
		if (e.isShiftDown()) {
			if (selRowStart < promptRow) {
				selRowStart = selRowEnd = promptRow + (userCommandIndex+prompt.length()) / termWidth;
				markPos = userCommandIndex;
			}
		} else {
			clearSelection();
		}		
	}

    /* 
     * update the selection after a user key is processed; selection remains enabled if shift key is down
     * and its bounds are changed; otherwise it remains cleared.
     */
	private void updateSelectionAfter(KeyEvent e) {
		if (e.isShiftDown()) {
			selRowStart = promptRow + (Math.min(markPos,userCommandIndex)+prompt.length()) / termWidth;
			selRowEnd   = promptRow + (Math.max(markPos,userCommandIndex)+prompt.length()) /termWidth;
			selPosStart = (prompt.length() + Math.min(markPos,userCommandIndex)) % termWidth;
			selPosEnd   = (prompt.length() + Math.max(markPos,userCommandIndex)) % termWidth;
			if(selPosStart==selPosEnd && selRowStart==selRowEnd) {
				selRowEnd=selRowStart=selPosEnd=selPosStart=-1; 
			}
			caretVisible =  explicitCaretVisible;
			repaint(0, (selRowStart-topRow)*charHeight, termWidth*charWidth, charHeight*term.row*(selRowEnd-selRowStart+1));
		}
		
		term.moveTo(promptRow+(userCommandIndex+prompt.length())/termWidth, (userCommandIndex+prompt.length())%termWidth);
	}
	
	/**
	 * Delete whatever is selected from the userCommand. Selection is in terms of terminal cursor 
	 * positions, so it may span more than one line, and may start and/or end on any row/col.
	 */
	private void deleteCommandSelection() {
		if (!prompting || selRowStart<promptRow) {
			return;
		}
		userCommand.delete(Math.max(selRowStart-promptRow,0)*termWidth + selPosStart-prompt.length(),
						   Math.max(selRowEnd-promptRow,0)*termWidth + selPosEnd-prompt.length());
		
		userCommandIndex=getUserCommandIndex(selRowStart, selPosStart);

		reprintCommand();
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		normalFont = font;
		boldFont = font.deriveFont(Font.BOLD);
		if (getGraphics()!=null) {
			updateFontMetrics();
		} else {
			fontChanged = true;
		}
	}
	
	public void setFont(String name, int size) {
		Font font = new Font(name, Font.PLAIN, size);
		super.setFont(font);
		normalFont = font;
		boldFont = font.deriveFont(Font.BOLD);
		if (getGraphics()!=null) {
			updateFontMetrics();
		} else {
			fontChanged = true;
		}		
	}
	
	private void updateFontMetrics() {
		FontMetrics metrics = getGraphics().getFontMetrics();
		descent=metrics.getDescent();
		charWidth=metrics.charWidth('M');
		charHeight=metrics.getHeight();
		setSize(getWidth(), getHeight());  // reset sizes
		fontChanged = false;
	}
	
	public void setSize(int width, int height) {
		super.setSize(width,height);
		termWidth=width/charWidth;
		termHeight=height/charHeight;
		if (termWidth == 0 || termHeight==0) {
			termWidth=80;
			termHeight=25;
		}
		
		if (term.row>=termHeight) {
			topRow= Math.max(term.homeRow+term.row-termHeight+1,0);
		}
		fireSizeChanged();
		repaint();
	}
	
	public void setMinimumTerminalSize(int cols, int rows) {
		Window window = SwingUtilities.getWindowAncestor(this);
		int newwidth = getCharWidth()*(cols+0)+window.getSize().width-getWidth();
		int newheight = getCharHeight()*(rows+0)+window.getSize().height-getHeight();
		if (newwidth> window.getWidth() || newheight >window.getHeight()) {
			if (newwidth <= window.getWidth()) {
				newwidth = window.getWidth();
			}
			if (newheight <= window.getHeight()) {
				newheight = window.getHeight();
			}
			window.setSize(newwidth+8, newheight+8);
			window.validate();
		} 		
	}

	public int getTermWidth() {
		return termWidth;
    }
	
	public int getTermHeight() {
		return termHeight;
	}
	
	public void addTerminalKeyListener(TerminalKeyListener l) {
		terminalKeyListeners.add(0,l);
	}
	
	public void addTerminalKeyListenerToEnd(TerminalKeyListener l) {
		terminalKeyListeners.add(l);
	}
	
	public void removeTerminalKeyListener(TerminalKeyListener l) {
		terminalKeyListeners.remove(l);
	}
	
	public void addTerminalListener(TerminalListener l) {
		if (l!=null) {
			terminalListeners.add(l);
		}
		
		// keep listeners sync'ed up in the terminal
		if (term!=null) {
			term.addTerminalListener(l);
		}
	}
	
	public void removeTerminalListener(TerminalListener l) {
		terminalListeners.remove(l);
		
		// keep listeners sync'ed up in the terminal
		if (term!=null) {
			term.removeTerminalListener(l);
		}
	}
	
	public void addTerminalPromptListener(TerminalPromptListener l) {
		if (l!=null) {
		  terminalPromptListeners.add(l);
		}
	}
	
	public void removeTerminalPromptListener(TerminalPromptListener l) {
		if (l!=null) {
		terminalPromptListeners.remove(l);
		}
	}
	
	public void fireRowCountChanged(int bottomRow) {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).rowCountChanged(bottomRow+1);
		}
	}

    public void fireColumnCountRequested(int cols) {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).setColumnCount(cols);
		}
	}

	public void fireSizeChanged() {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).sizeChanged(termHeight,termWidth);
		}
	}

	public void fireScrolled() {

		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).scrolled(topRow);
		}
	}

	public void fireSendTerminalSequence(String s) {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).sendTerminalSequence(s);
		}
	}

	public void fireExecuteCommand(String command) {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).executeCommand(command);
		}		
	}
	
	public void fireHyperlinkClicked(Hyperlink hyperlink) {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).hyperlinkClicked(hyperlink);
		}		
	}
	
	public void fireTabStatusChanged() {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).tabStatusChanged();
		}		
	}
	
	public void fireStopCommandInProgress() {
		for (int i=0; i<terminalListeners.size(); i++) {
			terminalListeners.get(i).stopCommandInProgress();
		}		
	}
	
	public void fireSetLocalEcho(boolean on) {
		for (TerminalListener tl:terminalListeners) {
			tl.setLocalEcho(on);
		}
	}
	
	public void fireKeyTypedOnLinkedTabs(KeyEvent e) {
		for (TerminalListener tl:terminalListeners) {
			tl.sendKeyTypedToLinkedTabs(e);
		}
	}
	
	public void fireUpdateLinkedTabs() {
		for (TerminalListener tl:terminalListeners) {
			tl.updateLinkedTabs();
		}
	}
	
	public void firePromptCursorMoved() {
		for (TerminalPromptListener tpl: terminalPromptListeners) {
			tpl.cursorMoved(this.getCommand(), userCommandIndex);
		}
	}
	
	public void fireTerminalKeyPressed() {
		for (TerminalListener tl:terminalListeners) {
			tl.terminalKeyPressed();
		}
	}
	
	public boolean processSpecialControlCharacters(char c) {
		boolean processed = false;
		
		for (TerminalListener tl:terminalListeners) {
			if (tl.processSpecialControlCharacters(c)) {
				processed = true;
			}
		}
		return processed;
	}
	
	public void fireKeyTyped(TerminalKeyEvent e) {
		for (int i=0; i<terminalKeyListeners.size(); i++) {
			terminalKeyListeners.get(i).keyTyped(e);
		}
	}	

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Handle a single click; trigger a hyperlink if one was clicked.
	 */
	public void mouseClicked(MouseEvent e) {

		if (maybeShowPopup(e)) {
			return;
		}
		
		Hyperlink hyperlink= term.hyperlinks.getHyperlink(e.getPoint().y/charHeight+topRow, e.getPoint().x/charWidth);
				
		grabFocus();
		
		if (e.getClickCount()>1) {
			return;
		}

		// fire a hyperlink if a new one was clicked
		if (!e.isPopupTrigger() && prompting && (clipboardMenu == null || !clipboardMenu.isShowing())) {
			if (hyperlink != null) {
				fireHyperlinkClicked(hyperlink);
				return;
			}
		}	
	}

	public void mouseMoved(MouseEvent e) {
		if (!prompting || doc!=mainDoc) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			int row=e.getPoint().y/charHeight+topRow;
			int col=e.getPoint().x/charWidth;
			if (term.hyperlinks.getHyperlink(row,col) != null && prompting) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else if (prompting && row>=promptRow && col >= prompt.length()) {
					setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} 
	}

	public void mousePressed(MouseEvent e) {
		if (maybeShowPopup(e)) {
			return;
		}
		
		if (e.getButton() == MouseEvent.BUTTON1) {
			markPos=e.getX()/charWidth;
			markRow=e.getY()/charHeight+topRow;
			if (markPos<0) {
				markPos=0;
			}
			if (markRow <0) {
				markRow=0;
			}
			if (doc.trows[markRow].row==null) {	
				markPos=0;
			} else {
				if (markPos >doc.trows[markRow].row.length) {
					markPos = doc.trows[markRow].row.length;
				}
			}
			dotRow=selRowEnd=selRowStart=markRow;
			dotPos=selPosEnd=selPosStart=markPos;
			selectDrag=true;
			if (prompting && dotRow >= promptRow &&
					!selectionCrossesPromptBoundary() && 
					(selPosStart >= prompt.length() || dotRow>promptRow)) {				
				userCommandIndex = getUserCommandIndex(markRow, markPos);
				updatePromptPosition();
			}
			if (historyPopup.isVisible()) {
				historyPopup.setVisible(false);
			}
			historyActive=false;
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		
		if (maybeShowPopup(e)) {
			return;
		}
		
		selectDrag=false;
		if (markRow==dotRow && markPos==dotPos) {
			clearSelection(); // mouse didn't actually move
		}
	}
	
	/**
	 * Handle a clipboard Popup menu, trigger a context item.
	 */
	private boolean maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && (clipboardMenu == null || !clipboardMenu.isShowing())) {
			e.consume();

	          Hyperlink hyperlink= term.hyperlinks.getHyperlink(e.getPoint().y/charHeight+topRow, e.getPoint().x/charWidth);
	          selectedAlarmMarker = getAlarmMarker(e.getPoint());
				try {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					String pasteBuffer = (String)clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);
					if (mainOptions.autoCopyText && hyperlink==null && selectedAlarmMarker==null) {
						cliPaste();                                   
						return false;
					}
				} catch (Exception exc) {
				}				
				if (clipboardMenu==null) {
			  	  clipboardMenu = new TermPopupMenu(this);
				}
				clipboardMenu.prepare();
				clipboardMenu.show(e.getComponent(), e.getX(), e.getY());
				return true;
		}
		return false;
	}

	public boolean isSelectionEmpty() { return selRowStart == -1 || selPosStart == -1; }
	
    public String getSelectedText() {
		if (isSelectionEmpty()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		if (selRowEnd == selRowStart) {
			buf.append(term.getRowText(selRowStart, selPosStart, selPosEnd));
		} else {
			buf.append(term.getRowText(selRowStart, selPosStart));
			buf.append('\n');

			for (int i=selRowStart+1; i<selRowEnd; i++) {
				buf.append((i==selRowStart)?term.getRowText(i, selPosStart):term.getRowText(i));
				buf.append(System.getProperty("line.separator"));
				buf.append('\n');
			}

			buf.append(term.getRowText(selRowEnd, 0, selPosEnd));
		}
		return buf.toString();
	}
	
	/**
	 * Remove all selection highlighted rows.
	 */
	public void clearSelection() {
		if (selRowStart!=-1 || selRowEnd!=-1) {
			selRowEnd=selRowStart=-1; repaint();
		}
	}
    
    public void mouseDragged(MouseEvent e) {
		if (selectDrag) {
			dotPos=e.getX()/charWidth;
			dotRow=e.getY()/charHeight+topRow;
			if (dotPos<0) {
				dotPos=0;
			}
			if (dotRow <0) {
				dotRow=0;
			}

			if (dotRow <=markRow) {
				
				selRowStart=dotRow;
				selRowEnd=markRow;

				selPosStart =  dotRow==markRow ? Math.min(dotPos,markPos) : dotPos;
				selPosEnd = dotRow==markRow ? Math.max(dotPos,markPos) : markPos;
			} else {
				selRowStart=markRow;
				selRowEnd=dotRow;

				selPosStart =  dotRow==markRow ? Math.min(dotPos,markPos) :markPos;
				selPosEnd =  dotRow==markRow ? Math.max(dotPos,markPos) :dotPos;
			}

			if (dotRow<topRow) {
				topRow=dotRow;
				fireScrolled();
			} else if (dotRow > topRow+termHeight) {
				topRow = dotRow-termHeight;
				if (topRow > term.bottomRow-termHeight) {
					topRow = term.bottomRow+1-termHeight;
				}
				if (topRow < 0) {topRow = 0;}
				fireScrolled();
			}
			if (prompting && dotRow >= promptRow &&
					!selectionCrossesPromptBoundary() && 
					(selPosStart >= prompt.length() || dotRow>promptRow)) {
				userCommandIndex = getUserCommandIndex(dotRow, dotPos);
			}
			
			if (mainOptions.autoCopyText && !isSelectionEmpty()) {
				copy();
			}
			repaint();
		}
	}
    
	public void setHyperlinkColor(Color c) { hyperlinkColor=c; }

	public void setBlockCursor(boolean b) { caret.setBlockCursor(b); }

	public void setBlinkingCursor(boolean b) { caret.setBlinkingCursor(b); }

	public void insertIcon(ImageIcon icon) { 
		doc.trow.icon=icon;
		if (charHeight==1 && getGraphics()!=null) {
			updateFontMetrics();
			int rowcount = icon.getIconHeight()/charHeight+1;
			for (int i=0; i<rowcount; i++) {
				term.println();
			}
		} else {
			term.print("\n\n\n\n");
		}
	}

	public TermCaret getCaret() { return caret; }

	public void addCLIButton(CLIButton b) {
	}

	public boolean isLastLineEmpty(int offset) { 
		if (term.row+term.homeRow > offset) {
			return term.getRowText(term.row+term.homeRow-offset).length()==0;
		}
		return false;
	}

    public String getLastLine() { return term.getRowText(term.bottomRow); }

    public String getLastNonEmptyLine() {
	  for (int i=term.bottomRow; i>=0; i--) {
	    String s=term.getRowText(i);
	    if (s.length()>0) {	return s;	}
	  }
	  return null;
	}
	
	public void setAnnotationMode(boolean b) {}
	public boolean getAnnotationMode() { return annotationMode; }

    public void eraseToEndOfDocument(TermDocument dpc) {}

	public void setDocument(TermDocument doc) {
		this.doc=doc;
		trow=doc.trow;
		repaint();
	}

	public String getUserCommand() {
		return userCommand.toString();
	}

	/**
	 * Reset the user command to blank.
	 */
	public synchronized void resetUserCommand() {
		userCommand = new StringBuffer();
	}
    
	/**
	 * Append a character from keystrokes to the user command.
	 */
    public synchronized void appendUserCommand(char c) {
		if (c=='\b') {
			if (userCommand.length() >0) {
				userCommand.deleteCharAt(userCommand.length()-1);
			}
		} else {
			userCommand.append(c);
		}
	}

    public void setAutoscrollCaret(boolean b) {}
    
    public void moveCaretToEnd() {}

    public void toggleAnnotationMode() {} 
    
    /**
     * paste the clipboard into the Terminal
     */
    
    public void cliPaste() {
		getCaret().setVisible(true);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				try {
			      if (clipboard.getContents(null) != null) {
			    	  String pasteBuffer = (String)clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);
			          if (pasteBuffer!=null) {
			      		if (keypressInterceptor!=null) {
			    			keypressInterceptor.paste(pasteBuffer);
			    			return;
			    		}
			        	if (isPrompting()) {
			        		String oldCommand = getCommand();
			        		String newCommand = oldCommand.substring(0,userCommandIndex) + pasteBuffer + oldCommand.substring(userCommandIndex);
			        		int lastUserCommandIndex = userCommandIndex;
			        		if (newCommand.indexOf('\n')!=-1) {
			        			executeCommand(newCommand);
			        		} else {
			        			setCommand(newCommand);
			        		}
			        		userCommandIndex = lastUserCommandIndex+pasteBuffer.length();
							updatePromptPosition();
			        	} else if (!prompting) {
							fireKeyTyped(new TerminalKeyEvent(this, 65487, (char)21, pasteBuffer, KeyEvent.CTRL_MASK));			        		
			        	}
			          } 
			     }
		                } catch (IOException exc) {				
		                } catch (UnsupportedFlavorException exc) {
						}	                
         clearSelection();
    }
	
    public void setScrollbackLines(int lines) {
		term.setScrollbackLines(lines);		
		topRow= Math.max(term.homeRow+term.row-term.termHeight+1,0);
		promptRow=term.row+term.homeRow;
		scrollTo(topRow);
		fireRowCountChanged(term.bottomRow+1);
	}

	public void cliCut(ActionEvent evt) {
		if (selRowStart >= promptRow && selPosStart > prompt.length()) {
			if (copy()) {
				deleteCommandSelection();
			}
		}
	}
	
	public boolean copy() { 
		if (!isSelectionEmpty()) {
			String selectedText = getSelectedText();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);	
			StringTokenizer tok = new StringTokenizer(selectedText, "\n");
			while (tok.hasMoreTokens()) {
				String s = tok.nextToken();
				pw.print(s);
				if (tok.hasMoreTokens()) {
					pw.print("\n");
				}
			}
			selectedText = sw.toString();
			StringSelection contents = new StringSelection(selectedText);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);		
			return true;
		} else if (selectedAlarmMarker!=null) {
			StringBuffer buf = new StringBuffer();
			for (int i=Math.max(selectedAlarmMarker.start - term.scrollCount,0); i < Math.max(selectedAlarmMarker.end - term.scrollCount,0); i++) {
				buf.append(term.getRowText(i));
				buf.append(System.getProperty("line.separator"));
			}

			String alarmtext = buf.toString();
			StringSelection contents = new StringSelection(alarmtext);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
			return true;
		}
		return false;
		
		
	}

	
	public void cliSelectAll() {
      selPosStart=0;
      selRowStart=0;
      selRowEnd=term.bottomRow;
      selPosEnd=getLastLine().length();
      repaint();
	}
	
	private int searchRow = -1, searchCol = -1;
	
	/**
	 * Search the terminal text using a search panel shown below the terminal.
	 */
	public void startSearch() {
		if (searchPanel==null) {
			searchPanel = new SearchPanel() {
				
				public void close() {
					Container parent = getParent();
					parent.remove(searchPanel);
					((JComponent)parent).revalidate();
					thisTermArea.grabFocus();
					if (highlightRow!=-1)  {
						highlightRow=highlightStart=highlightEnd=-1;
						thisTermArea.repaint();
					}
				}
				
				public void next(String findString, boolean matchCase) {
					doSearch(findString, matchCase, false);
				}

				public void previous(String findString, boolean matchCase) {
					doSearch(findString, matchCase, true);
				}

				private void doSearch(String findString, boolean matchCase, boolean backwards) {
					boolean found = false;
					int increment = backwards?-1:1;
					
					if (!matchCase) {
						findString = findString.toLowerCase();
					}
					
					if (searchRow == -1) {
						searchRow = backwards ? term.bottomRow - 1 : 0;
						searchCol = -1;
					}
					int index=0;
					String text;
					
					for (int i=searchRow; i>=0 && i<term.bottomRow; i+=increment) {       
						
						text = term.getRowText(i);
						
						if (!matchCase) {
							text = text.toLowerCase();
						}
						
						if (backwards) {
							if (searchCol != -1) {
								index = text.lastIndexOf(findString, searchCol-1);
							} else {
								index = text.lastIndexOf(findString);
							}
						} else {
							
							if (searchCol != -1) {
								index = text.indexOf(findString, searchCol+1);
							} else {
								index = text.indexOf(findString);
							}
						}
						
						if (index != -1) {
							found = true;
							searchRow = i;
							searchCol = index;
							highlightRow=searchRow;
							highlightStart = searchCol;
							highlightEnd = highlightStart+findString.length();
							int scrollrow;
							
							if (highlightRow>=topRow && highlightRow < topRow + termHeight) {
								thisTermArea.repaint();
							} else {
								if (backwards) {
									if (highlightRow > term.bottomRow - termHeight) {
										scrollrow = (term.bottomRow - termHeight);
									} else {
										scrollrow = highlightRow - termHeight+5;
									}
									if (scrollrow<0) scrollrow = 0;							
								} else {
									if (highlightRow > term.bottomRow - termHeight) {
										scrollrow = (term.bottomRow - termHeight);
									} else {
										scrollrow = highlightRow - termHeight+5;
									}
									if (scrollrow<0) scrollrow = 0;							
								}
								scrollTo(scrollrow);
							}
							break;
						}
						searchCol = -1;
					}
					setStatus(found ? "" : "Not found");
					if (!found) {
						Toolkit.getDefaultToolkit().beep();
						searchRow = searchCol = -1;
					}
					grabFocus();
				}
			};
		}
		searchCol = searchRow = -1;
		getParent().add(searchPanel,BorderLayout.SOUTH);
		((JComponent)getParent()).revalidate();
		searchPanel.grabFocus();
	}
	
	public void copyPaste() {
		if (copy()) {
         cliPaste();
		}
	}

    private boolean compHistoryEnabled = true;
    private int componentHistoryIndex = -1;
    private int componentHistoryPromptPosition = -1;

	private boolean historyActive = false;

    public void addComponentToCommand(String s) {
		if (keypressInterceptor!=null) {
			return;
		}

		if (componentHistoryPromptPosition == -1) {
    		componentHistoryPromptPosition = userCommandIndex;
    	}

    	if ((componentHistoryPromptPosition > 0) && getCommand().charAt(componentHistoryPromptPosition-1) != ' ') {
			userCommand.insert(userCommandIndex, " ");
			term.print(" ");
			userCommand.append(" ");
			userCommandIndex++;
			componentHistoryPromptPosition++;        		
		}
    	if (userCommandIndex > componentHistoryPromptPosition) {
    		term.printLeft(userCommandIndex-componentHistoryPromptPosition);
    		userCommand.delete(componentHistoryPromptPosition, userCommand.length());
    	    userCommandIndex = componentHistoryPromptPosition;
    	} 
    
    	term.printEraseEOL();
    	term.print(s, (byte)0x11);
    	userCommandIndex+= s.length();
		userCommand.append(s);
	}

    public boolean findString(String s) {
		return false;
	}
    
    public String getLine(int index) {
		return null;
    	
    }

    private SubShell subShell = null;

    public void setSubShell(SubShell subshell) {
		this.subShell = subshell;
	}
    

	public void endSubShell() {
		this.subShell = null;		
	}
	
    private KeypressReceiver keypressInterceptor;
	
    public void setKeypressInterceptor(KeypressReceiver r) {
		keypressInterceptor = r;
	}
	
	public void stopKeypressInterceptor() {
		keypressInterceptor = null;
	}
	
	public String getLastHistoryCommand() {
		return historyPopup.getLast();
	}
	
	public void replaceLastHistory(String s) {
		historyPopup.replaceLast(s);
	}
	
	public void addToHistory(String s) {
		historyPopup.addCommand(s);
	}

	public String findMatch(String s) {
		return historyPopup.findMatch(s);
	}
	
	public void nextHistory() {
		if (!historyPopup.next()) {
			setCommand(userCommandBeforeHistory!=null ? userCommandBeforeHistory : "");				
		}
	}

	public int getHistorySize() {
		return historyPopup.getCount();
	}

	public void previousHistory() {
		historyPopup.previous();
	}
	
	public void setHistory(Vector<String> commands) {
		historyModel.setHistoryList(commands);
	}

	public Vector<String> getHistory() {
		return historyModel.getHistory();
	}

	private boolean scriptUserInputAllowed = true;
	private boolean scriptRunning;
	
	public boolean isScriptUserInputAllowed() {
		return scriptUserInputAllowed;
	}

	public void setScriptUserInputAllowed(boolean scriptUserInputAllowed) {
		this.scriptUserInputAllowed = scriptUserInputAllowed;
	}

	public void setScriptRunning(boolean b) {
		this.scriptRunning=b;
	}

	public void setOverrideDocument(TermDocument termDocument) {
		// not used here
	}
	
     public TermDocument getMainDoc() {
		return mainDoc;
	}

	public void setCompHistoryEnabled(boolean compHistoryEnabled) {
		this.compHistoryEnabled = compHistoryEnabled;
	}

	public boolean isCompHistoryEnabled() {
		return compHistoryEnabled;
	}
	
	public void removePrompt() {
		if (!prompting) {
			return;
		}
		setCommand("");
		term.print("\r");
		term.printEraseEOL();
	}
	
	
	private Vector<AlarmMarker> alarmMarkers = new Vector<AlarmMarker>();
	private AlarmMarker alarmMarker = null;	
	public AlarmMarker selectedAlarmMarker = null;
	
	public void startAlarmMarker(String nodename, String component) {
		alarmMarker = new AlarmMarker(nodename, component, term.homeRow+term.row);
	}
	
	public void endAlarmMarker() {
		try {
			if (alarmMarker!=null) {
				alarmMarker.end = term.homeRow+term.row+1;
				if (alarmMarker.end-1 > alarmMarker.start) {
					alarmMarkers.add(alarmMarker);
				}
			}
		} catch (Exception e) {
		}
		alarmMarker = null;
	}
	
	public AlarmMarker getAlarmMarker(Point p) {
		
		int numMarkers = alarmMarkers.size();
		int prow = p.y/charHeight+topRow;
		
		for (int i=0; i<numMarkers; i++) {
			AlarmMarker marker = alarmMarkers.get(i);
			if (marker.start - term.scrollCount < prow && marker.end - term.scrollCount >= prow) {
				return marker;
			}
		}
		return null;
	}
	
	private void clearExpiredAlarmMarkers() {
		int numMarkers = alarmMarkers.size();
		for (int i=0; i<numMarkers; i++) {
			AlarmMarker marker = alarmMarkers.get(i);
			if (marker.end - term.scrollCount < 0) {
				alarmMarkers.remove(i);
				numMarkers--;
				i--;
			}
		}
	}

	@Override
	public void connectionStatusChanged(boolean isConnected) {
		// Ignore the status change
	}
}
