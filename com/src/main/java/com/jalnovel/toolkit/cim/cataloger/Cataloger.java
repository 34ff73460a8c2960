/*
 * Unpacks a cartridge zip into MOF and VML folders under a freshly emptied output directory,
 * compiles the MOF sources with CIM_Mofc, builds catalog index pages from the VML files and opens
 * index.html in a browser. main runs these steps in that order because each step reads files the
 * earlier ones wrote. Each extracted entry path goes through entryFile, which rejects paths that
 * resolve outside the target folder. The cartridge file name is kept in a static field for
 * getCartridgeName.
 */
package com.jalnovel.toolkit.cim.cataloger;

import com.jalnovel.toolkit.cim.cataloger.VMLParser.ViewSpecIndexBuilder;
import com.tallato.eem.gui.webbrowser.BrowserLauncher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 *    Process flow:
 *    1.  Clean the output directory and create the MOF, XML and VML directories in it
 *    2.  Extract ".mof" and "bean.txt" files to the MOF directory and ".vml" files to the VML directory
 *    3.  Instantiate a com.jalnovel.toolkit.cim.cataloger.CIM_Mofc object and pass it the options:
 *        output directory, "bean.txt" file, MOF directory and the MOF file to be compiled
 *    4.  Pass the VML directory to ViewSpecIndexBuilder to create the catalog indices
 *    5.  Open the generated index.html in a browser
 */

public class Cataloger  {

  /**
   * Set by main to the part of the first argument after the last file separator, and null until
   * then.
   */
  private static String cartridgeName = null;
  
  private static void usage() {
    System.out.println("Usage:\ncom.jalnovel.toolkit.cim.cataloger.Cataloger <CARTRIDGE_FILE> <OUTPUT_DESTINATION_DIRECTORY>");
    System.out.println("     <CARTRIDGE_FILE> - source cartridge zip file.");
    System.out.println("     <OUPUT_DESTINATION_DIRECTORY> - output directory");
  }
  private Cataloger() {
  }

  public static void main(String[] argv) throws Exception{

    // entry-level argument checking
    if(argv.length < 2) {
      usage();
      System.exit(-1);
    }
    // init some local variables
    String sourceCartridge = argv[0];
    String sourceDir = argv[0];
    String destDir = argv[1];
    String destMOFDir = destDir + File.separator + "MOF";
    String destXMLDir = destDir + File.separator + "XML";
    String destVMLDir = destDir + File.separator + "VML";
    // For "/tmp/carts/demo.zip" lastIndexOf gives 10 and the name becomes "demo.zip"; with no
    // separator offset is -1 and the whole argument is kept.
    int offset = sourceCartridge.lastIndexOf(File.separator);
    cartridgeName = sourceCartridge.substring(offset+1,sourceCartridge.length());
    File sourceF = new File(System.getProperty("user.dir"));

    File destF = new File(destDir);
    // clean out destDir
    destF.delete();
    System.out.println("Cleaning output directory...");
    // Stops with status 0 when any item could not be removed.
    if (!cleanOutputDirectory(new File(destDir))) {
      System.out.println("Could not clean output directory");
      System.exit(0);
    }
    // re-create destination directories
    destF = new File(destXMLDir);
    // mkdirs also recreates destDir itself as the parent of each subfolder; its boolean result is
    // not checked.
    boolean result = destF.mkdirs();
    destF = new File(destMOFDir);
    result = destF.mkdirs();
    destF = new File(destVMLDir);
    result = destF.mkdirs();

    // extract MOF and VML files from cartridge
    int x = extractMOFAndVMLFromCartridge(sourceCartridge, destMOFDir, destVMLDir);
    // A nonzero value from extraction (100 for any zip or I/O failure) becomes the process exit
    // status.
    if (x != 0) {
      System.out.println("Could not extract cartridge elements");
      System.exit(x);
    }
    // Compiler options: -o the output directory, -j the extracted bean.txt, -L the MOF folder,
    // then the MOF file to compile, taken from the extracted MOF folder.
    String[] cimMofcOptions = {
      new String("-o"),
      new String(destDir),
      new String("-j"),
      new String(destMOFDir + File.separator + "bean.txt"),
      new String("-L"),
      new String(destMOFDir),
      new String(destMOFDir + File.separator + "bcmMofCompile.mof")};
    CIM_Mofc cMofc = new CIM_Mofc(CIM_Mofc.STANDALONE);
    cMofc.parseMOF(cimMofcOptions, false, 0, null);
    System.out.println("Creating Catalog Indices...");
    // The builder receives the VML folder with a trailing separator and destDir; the browser step
    // then opens destDir/index.html as a file URL.
    ViewSpecIndexBuilder vsth = new ViewSpecIndexBuilder(destVMLDir+File.separator, destDir);
    vsth.parseViewSpec();
    BrowserLauncher.openURL("file://" + destDir + File.separator + "index.html");
  }

  /**
   * Copies each matching zip entry out and returns 0 on success, or 100 on the first
   * FileNotFoundException, ZipException or IOException, leaving files already written in place.
   * Directory entries other than those starting with "com" plus a separator or with "META-INF" are
   * recreated under the VML folder.
   */
  private static int extractMOFAndVMLFromCartridge(String source, String MOFDest, String VMLDest) {
    int result = 0;
    
    try {
      ZipFile z = new ZipFile(source);
      System.out.println("extracting cartridge elements...");
      for (Enumeration e = z.entries(); e.hasMoreElements(); ) {
        ZipEntry currentObject = (ZipEntry)e.nextElement();
        String StringZE = currentObject.getName();
        if (currentObject.isDirectory()) {
          if (!StringZE.startsWith("com" + File.separator) && !StringZE.startsWith("META-INF")) {
            File f = entryFile(VMLDest, StringZE);
            f.mkdirs();
          }
        } 
        else if (StringZE.endsWith(".mof") || StringZE.equals("bean.txt") ||StringZE.endsWith(".vml")) {  //this is a MOF or VML file or is "bean.txt"
          FileOutputStream fo;
          InputStream is = z.getInputStream(currentObject);
          BufferedInputStream ir = new BufferedInputStream(is);
          // Only .mof, .vml and bean.txt entries reach this branch, so an ending of "vml" means a
          // VML file; its parent folders are not created here.
          if (StringZE.endsWith("vml")) {
            fo = new FileOutputStream(entryFile(VMLDest, StringZE));
          } else {
            File mofFile = entryFile(MOFDest, StringZE);
            // MOF files and bean.txt get their parent folders created so nested paths can be
            // written.
            mofFile.getParentFile().mkdirs();
            fo = new FileOutputStream(mofFile);
          }
          BufferedOutputStream o = new BufferedOutputStream(fo);
          int c;
          // Copies one byte at a time; the buffered streams keep this from turning into one system
          // call per byte.
          while((c = ir.read()) != -1) {
            o.write((byte)c);
          }
          o.close();
          fo.close();
        }
      }
    } catch (FileNotFoundException fnf) {
      System.out.println("file not found");
      System.out.println(fnf.toString());
      result = 100;
    } catch (ZipException ze) {
      System.out.println("zip error...");
      System.out.println(ze.toString());
      result = 100;
    } catch (IOException ioe) {
      System.out.println("IO error...");
      System.out.println(ioe.toString());
      result = 100;
    }
    return(result);
  }

  /**
   * Resolves the entry name against the canonical base folder and throws IOException unless the
   * result is the base itself or lies inside it, so a name like "../x.mof" is refused. Adding the
   * separator before startsWith keeps a sibling such as "out/VMLx" from matching base "out/VML".
   */
  private static File entryFile(String baseDir, String entryName) throws IOException {
    File base = new File(baseDir).getCanonicalFile();
    File target = new File(base, entryName).getCanonicalFile();
    if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
      throw new IOException("Zip entry outside target directory: " + entryName);
    }
    return target;
  }

  /**
   * Empties dir depth-first and returns true when dir does not exist; dir itself is kept. A
   * subfolder is emptied by the recursive call before its own delete is tried, and the method
   * returns false at the first child that cannot be deleted, leaving the rest.
   */
  private static boolean cleanOutputDirectory(File dir) {
    if (!dir.exists()) {
      return true;
    }
    File[] allFiles = dir.listFiles(new FileFilter() {
      public boolean accept(File file) {
        return true;
      }
    });
    for (int i=0; i<allFiles.length; i++) {
      File nextFile = allFiles[i];
      if (nextFile.isDirectory()) {
        cleanOutputDirectory(nextFile);
      }
      boolean result = nextFile.delete();
      if (result == false) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Returns null until main has run.
   */
  public static String getCartridgeName() {
      return(cartridgeName);
  }
}
