package garrovo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The subnet rules map collection builds IP subnet links from: ports given with a dotted mask
 * (Alteon, BayRS, Accelar) and with a prefix length (Juniper, Neptune) must agree.
 */
public class IpPortTest {

    @Test
    public void subnetMatchingAcrossMaskForms() {
        IpPort a = new IpPort("r1", "10.1.2.5", "255.255.255.0");
        IpPort b = new IpPort("r2", "10.1.2.200", 24);
        IpPort c = new IpPort("r3", "10.1.3.7", 24);
        IpPort wide = new IpPort("r4", "10.1.2.9", 16);

        assertTrue(a.inSameSubnetAs(b));
        assertTrue(b.inSameSubnetAs(a));
        assertFalse(a.inSameSubnetAs(c));
        // same network bits but a different mask is not the same subnet
        assertFalse(a.inSameSubnetAs(wide));

        assertTrue(a.inSameSubnetAs("10.1.2.1"));
        assertFalse(a.inSameSubnetAs("10.1.4.1"));
        assertTrue(a.sameAddressAs("10.1.2.5"));
        assertFalse(a.sameAddressAs("10.1.2.6"));
    }

    @Test
    public void linkLabels() {
        IpPort a = new IpPort("r1", "10.1.2.5", "255.255.255.0");
        assertEquals("10.1.2.0/24", a.getNetwork());
        assertEquals(".5", a.getShortform());
        assertEquals("255.255.255.0", a.getMask());
        assertEquals("10.1.2.5", a.getAddress());

        IpPort b = new IpPort("r2", "172.16.9.130", 25);
        assertEquals("172.16.9.128/25", b.getNetwork());
        assertEquals("255.255.255.128", b.getMask());
        assertEquals(".2.5", new IpPort("r", "10.1.2.5", 16).getShortform());
        assertEquals("0.0.0.0", new IpPort("r", "10.1.2.5", 0).getMask());
        assertEquals("255.255.255.255", new IpPort("r", "10.1.2.5", 32).getMask());
    }
}
