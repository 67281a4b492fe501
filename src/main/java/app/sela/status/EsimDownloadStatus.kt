package app.sela.status

/** eSIM download status sent as the "esim_download_status_code" trace attribute; label is the status code. */
@JvmInline
value class EsimDownloadStatus(val label: String)
