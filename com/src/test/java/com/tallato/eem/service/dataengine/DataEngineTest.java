package com.tallato.eem.service.dataengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallato.eem.gui.datasource.DataFieldInfo;
import com.tallato.eem.gui.datasource.DataSourceException;
import com.tallato.eem.gui.datasource.RecordHandle;
import com.tallato.eem.service.dataengine.gui.DataEngineDataSourceLocal;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: device data read and written as CIM instances through the data engine
 * (DataEngineDataSourceLocal, DataSourceImpl, MofObjectFactory, CimomObjectManager) and the
 * cartridge stand-in over the device stand-in.
 */
public class DataEngineTest {

    static File device;

    @BeforeClass
    public static void installCartridge() throws Exception {
        device = Files.createTempDirectory("device").toFile();
        System.setProperty("bcmdevice.dir", device.getPath());
        System.setProperty("eem.cartridge.bcm", "com.tallato.eem.cartridge.DeviceStoreCartridge");
    }

    @AfterClass
    public static void removeDevice() {
        com.tallato.eem.data.HostFixture.delete(device);
    }

    static Object value(com.tallato.eem.gui.datasource.DataSource ds, RecordHandle h, String name) throws Exception {
        return ds.getFieldValue(h, new String[] {name}, 0)[0].getValue();
    }

    @Test
    public void recordsAreReadWrittenCreatedAndMethodsCalled() throws Exception {
        DataEngineDataSourceLocal ds = new DataEngineDataSourceLocal("test");
        Properties props = ds.getConnectionProperties("bcm");
        assertTrue(ds.connect("bcm", props));

        RecordHandle[] systems = ds.getInstances("BCM_System", null, 0);
        assertEquals(1, systems.length);
        assertEquals("BCM450", value(ds, systems[0], "SystemName"));
        assertEquals("string", ds.getFieldDefinition(systems[0], new String[] {"Location"}, 0)[0].getType());
        assertTrue(ds.setFieldValue(systems[0], new String[] {"Location"}, new Object[] {"Rack 7"}, 0));
        ds.discardInstanceFromCache(systems[0], 0);
        assertEquals("Rack 7", value(ds, ds.getInstances("BCM_System", null, 0)[0], "Location"));

        // a new record lives in the engine until it is committed to the device
        RecordHandle rec = ds.createNewRecord("BCM_CallPilotVoiceRecording", 0);
        ds.setFieldValue(rec, new String[] {"VoiceRecordingType", "LanguageType", "Index", "Position"},
                         new Object[] {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), "A"}, 0);
        assertEquals(0, ds.getInstances("BCM_CallPilotVoiceRecording", null, 0).length);
        assertTrue(ds.commitNewRecord(rec, 0));
        RecordHandle[] recordings = ds.getInstances("BCM_CallPilotVoiceRecording", null, 0);
        assertEquals(1, recordings.length);

        // a method: import an uploaded recording
        File upload = new File(device, "upload");
        upload.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(upload, "greeting.wav"));
        out.write("RIFF\0\0\0\0WAVEfmt data".getBytes("ISO-8859-1"));
        out.close();
        DataFieldInfo[] result = ds.invokeMethod(recordings[0], "FileTransferImport()",
            new DataFieldInfo[] {new DataFieldInfo("ImportFileName", "string", "/srv/www/upload/greeting.wav")}, 0);
        assertEquals("0", String.valueOf(result[0].getValue()));
        ds.discardInstanceFromCache(recordings[0], 0);
        assertEquals("20", String.valueOf(value(ds, recordings[0], "RecordingSize")));

        // a device error comes back with its layer
        try {
            ds.invokeMethod(recordings[0], "FileTransferImport()",
                new DataFieldInfo[] {new DataFieldInfo("ImportFileName", "string", "/etc/passwd")}, 0);
            fail("bad file accepted");
        } catch (DataSourceException e) {
            assertNotNull(e.getLayerOnError());
        }

        // a lookup by name that fails is reported, not taken for "no such record"
        try {
            ds.FindRecordByName("BCM_System", "BCM", 0);
            fail("failed lookup reported as not found");
        } catch (DataSourceException expected) {
        }
        assertTrue(ds.disconnect());
    }

    @Test
    public void engineStartsWithTheDriversCartridgeOrFails() throws Exception {
        com.tallato.eem.service.dataengine.impl.DataEngineImpl engine = new com.tallato.eem.service.dataengine.impl.DataEngineImpl("bcm");
        engine.startDataEngine();
        assertEquals(1, engine.enumInstances("BCM_ElementManagerCartridgeVersionInfo", 0).length);
        try {
            new com.tallato.eem.service.dataengine.impl.DataEngineImpl("nosuchdriver").startDataEngine();
            fail("started without a cartridge");
        } catch (com.tallato.eem.service.dataengine.impl.DataEngineException expected) {
        }
    }

    @Test
    public void theRemoteDataSourceGoesThroughTheSessionBean() throws Exception {
        com.tallato.eem.data.HostFixture.start();
        com.tallato.eem.service.dataengine.gui.DataEngineDataSource ds = new com.tallato.eem.service.dataengine.gui.DataEngineDataSource();
        assertTrue(ds.connect("bcm", ds.getConnectionProperties("bcm")));
        RecordHandle[] versions = ds.getInstances("BCM_ElementManagerCartridgeVersionInfo", null, 0);
        assertEquals("BCM450_R6.0_2.1", value(ds, versions[0], "Version"));
        assertTrue(ds.disconnect());
    }
}
