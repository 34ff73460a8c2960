package com.tallato.eem.data.nml;

/** Constants shared by the instance encoders. */
public interface InstanceConstants {
}
