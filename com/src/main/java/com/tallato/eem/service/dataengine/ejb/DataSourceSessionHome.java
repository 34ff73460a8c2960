package com.tallato.eem.service.dataengine.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Home of the data source session bean, bound in JNDI as "DataEngineDataSourceSession". */
public interface DataSourceSessionHome extends EJBHome {
    DataSourceSession create() throws CreateException, RemoteException;
}
