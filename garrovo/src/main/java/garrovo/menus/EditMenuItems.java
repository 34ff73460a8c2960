package garrovo.menus;

import garrovo.MainFrame;
import garrovo.MainOptions;

import javax.swing.JMenu;

//******************************************************************************
//*  FILE   - Edit Menu Items
//******************************************************************************
//*  PROGRAM DESCRIPTION
//*    A placeholder for code creating and handling the Edit menu items.
//******************************************************************************

//*----------------------------------------------------------------------------*
//*                             CLASS HEADER                                   *
//*----------------------------------------------------------------------------*
public class EditMenuItems  {
    
    // PRIVATE MEMBERS
  private MainFrame     mainFrame;
  private JMenu                  toolsMenu;
  private MainOptions       options;
  
  //*----------------------------------------------------------------------------*
  //* CONSTRUCTOR
  //*----------------------------------------------------------------------------*    
  public EditMenuItems(MainFrame mainframe,JMenu editMenu){
    // The options are read from the frame here, so the frame must already have built them before
    // this menu is made.
    mainFrame = mainframe;
    toolsMenu = editMenu;
    options   = mainframe.options;
    
    // CREATE MENU ITEMS + INITIALIZE
    createMenuItems();
    initialize();
  }

  //**************************************************************************
  //*  INITIALIZE
  //**************************************************************************
  public void initialize(){    
  }  

  //**************************************************************************
  //*  UPDATE MENU ITEMS
  //*    Methods to handle menu enable/disable during operation
  //**************************************************************************
  public void update(){      
  } 
  
  //**************************************************************************
  //*  CREATE MENU ITEMS
  //**************************************************************************
  public void createMenuItems(){
  };
 
  //**************************************************************************
};
