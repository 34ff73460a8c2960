/*
 * Declares a public class in the proxy package with no members.
 */
package garrovo.proxy;

public class LocalProxyList
{
}
