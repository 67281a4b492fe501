package app.web

/**
 * The START/HALFWAY/END marks of a timed log. Callers name it LogLevel, LogLevel2 and LogMeasure;
 * all are the shared library's one enum.
 */
typealias LogLevel2 = com.lanretix.auuqcommon.util.Measure
