/*
 * Mutable static strings, all starting empty; processors write SessionToken here.
 */
package pribeZo;

public class FacetecConfig {
    public static String BaseURL = "";
    public static String SessionToken = "";
    public static String DeviceKeyIdentifier = "";
    public static String externalDatabaseRefID = "";
}
