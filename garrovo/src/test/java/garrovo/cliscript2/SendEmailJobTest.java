package garrovo.cliscript2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * sendemail() in an unattended script hands its message, with an attachment, to the SMTP server
 * the script names, and gives false when no server answers. The program always uses the SMTP port (25; it has no setting for another), so
 * a small receiver listens on port 25 of a loopback address of its own; where that port can't be
 * opened (no privilege, or taken) the test is skipped.
 */
public class SendEmailJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Takes one SMTP session and returns the message text it was given. */
    private static String receive(ServerSocket server) throws Exception {
        Socket s = server.accept();
        try {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            OutputStream out = s.getOutputStream();
            out.write("220 receiver\r\n".getBytes());
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("DATA")) {
                    out.write("354 go on\r\n".getBytes());
                    while (!(line = in.readLine()).equals("."))
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    out.write("250 queued\r\n".getBytes());
                } else if (cmd.startsWith("QUIT")) {
                    out.write("221 bye\r\n".getBytes());
                    break;
                } else {
                    out.write("250 ok\r\n".getBytes());
                }
            }
            return data.toString();
        } finally {
            s.close();
        }
    }

    @Test(timeout = 120000)
    public void scriptMailsAMessageWithAnAttachment() throws Exception {
        final ServerSocket server = new ServerSocket();
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.25.25"), 25));
        } catch (java.io.IOException e) {
            Assume.assumeNoException("SMTP port 25 can't be opened here", e);
        }
        try {
            File report = new File(tmp.getRoot(), "report.txt");
            FileWriter w = new FileWriter(report);
            w.write("all links up\n");
            w.close();
            File result = new File(tmp.getRoot(), "result.txt");
            File script = new File(tmp.getRoot(), "mail.js");
            w = new FileWriter(script);
            w.write("// cliscript2\n"
                    + "var sent = sendemail('127.0.25.25', 'ops@example.net', 'noc@example.net', 'Nightly check',\n"
                    + "  'Report attached.', '" + report.getPath() + "');\n"
                    // a server that isn't there gives false
                    + "var refused = sendemail('127.0.25.26', 'ops@example.net', 'noc@example.net', 'x', 'y');\n"
                    + "var f = new File('" + result.getPath() + "'); f.open(); f.writeln(sent + ' ' + refused); f.close();\n");
            w.close();
            JavaProcess run = new JavaProcess(tmp.getRoot(), "garrovo.GarroVoMain", "-script", script.getPath());
            server.setSoTimeout(60000);
            String text = receive(server);
            String out = run.finish(60);
            assertEquals(out, "true false\n", new String(Files.readAllBytes(result.toPath()), "UTF-8"));

            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
            assertEquals("noc@example.net", m.getAllRecipients()[0].toString());
            assertEquals("ops@example.net", m.getFrom()[0].toString());
            assertEquals("Nightly check", m.getSubject());
            Multipart parts = (Multipart) m.getContent();
            assertEquals(2, parts.getCount());
            assertEquals("Report attached.", parts.getBodyPart(0).getContent());
            Part attachment = parts.getBodyPart(1);
            assertEquals("report.txt", attachment.getFileName());
            assertEquals("all links up\n", attachment.getContent().toString().replace("\r\n", "\n"));
        } finally {
            server.close();
        }
    }
}
