package com.tallato.eem.gui.datasource;

/**
 * A data source call failed: where (layer), in which provider and adaptor, and a description.
 * WRONG_DATA_REF is also the instance name of a record handle whose data reference is wrong.
 */
public class DataSourceException extends Exception {

    public static final String WRONG_DATA_REF = "Wrong data reference";
    public static final String ERROR_IN_VIEWENGINE = "View Engine";
    public static final String ERROR_IN_VIEWSPEC = "View Spec";
    public static final String ERROR_OBJECT_NOT_FOUND = "Object not found";
    public static final String MISMATCH_VIEWSPEC_MOF = "The view spec does not match the data model:";

    private String _id;
    private String _layer;
    private String _providerName;
    private String _adaptorName;
    private String _description;

    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(String message, String id) {
        super(message);
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getLayerOnError() {
        return _layer;
    }

    public void setLayerOnError(String layer) {
        _layer = layer;
    }

    public String getProviderName() {
        return _providerName;
    }

    public void setProviderName(String name) {
        _providerName = name;
    }

    public String getAdaptorName() {
        return _adaptorName;
    }

    public void setAdaptorName(String name) {
        _adaptorName = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
