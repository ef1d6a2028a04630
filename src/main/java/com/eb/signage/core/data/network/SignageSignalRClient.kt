/*
 * Keeps a SignalR connection to the device hub and turns each DEVICE_EVENT of type
 * SIGNAGE_CAMPAIGN_UPDATED into a SignageCampaign for onCampaignUpdated, then acknowledges it with
 * ConsumeEvent. connect builds the connection, registers the handlers and starts it, and every
 * state change goes to onConnectionStateChanged. A close or a failed start schedules
 * reconnectLater, which restarts the same hubConnection after 5 seconds and keeps retrying until a
 * start succeeds. disconnect clears hubConnection, so any retry pending after that finds null and
 * stops.
 */
package com.eb.signage.core.data.network

import android.util.Log

import com.eb.signage.core.data.model.SignageCampaign
import com.google.gson.Gson
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Cliente SignalR para recibir actualizaciones de campaña en tiempo real.
 *
 * @param deviceCode      Código del device que se envía al hub.
 * @param onCampaignUpdated Callback – se llama cuando el backend emite SIGNAGE_CAMPAIGN_UPDATED.
 * @param onConnectionStateChanged Callback para notificar cambios de estado de la conexión.
 */
class SignageSignalRClient(
    private val deviceCode: String,
    private val onCampaignUpdated: (SignageCampaign) -> Unit,
    private val onConnectionStateChanged: (ConnectionState) -> Unit
) {
    enum class ConnectionState { CONNECTING, CONNECTED, DISCONNECTED }

    private var hubConnection: HubConnection? = null
    private val gson = Gson()

    companion object {
        private const val TAG = "SignageSignalR"
    }

    fun connect() {
        // The code is trimmed first, so " AB12 " becomes ?code=AB12.
        val hubUrl = "${SignageApiClient.SERVER_URL}/hubs/device?code=${deviceCode.trim()}"
        Log.d(TAG, "Conectando SignalR signage: $hubUrl")
        onConnectionStateChanged(ConnectionState.CONNECTING)

        // This call replaces hubConnection, which consumeEvent and reconnect read later.
        hubConnection = HubConnectionBuilder.create(hubUrl).build().apply {

            // Solo se procesan los DEVICE_EVENT con type=SIGNAGE_CAMPAIGN_UPDATED
            on("DEVICE_EVENT", { json: String ->
                handleDeviceEvent(json)
            }, String::class.java)

            // Al cerrarse, se reintenta la conexión tras 5 segundos
            onClosed { err ->
                Log.w(TAG, "SignalR cerrado: ${err?.message}")
                onConnectionStateChanged(ConnectionState.DISCONNECTED)
                // disconnect's stop also lands here, but after the delay the retry finds
                // hubConnection null and does nothing.
                reconnectLater()
            }

            start()
                .doOnComplete {
                    Log.d(TAG, "SignalR signage conectado")
                    onConnectionStateChanged(ConnectionState.CONNECTED)
                }
                .doOnError { err ->
                    Log.e(TAG, "Error SignalR signage: ${err.message}")
                    onConnectionStateChanged(ConnectionState.DISCONNECTED)
                    reconnectLater()
                }
                .subscribe({}, {})
        }
    }

    private fun handleDeviceEvent(json: String) {
        try {
            val obj = JSONObject(json)
            val type = obj.optString("type", "")
            // The key is lowercase "signalid". A missing key gives "", and the event is then never
            // acknowledged.
            val signalId = obj.optString("signalid", "").trim()

            if (type == "SIGNAGE_CAMPAIGN_UPDATED") {
                // The payload may be a JSON string or a nested object, and a nested object is
                // turned back into text for Gson. A missing payload ends here without any log.
                val payloadRaw = obj.opt("payload") ?: return
                val campaign: SignageCampaign? = if (payloadRaw is String) {
                    gson.fromJson(payloadRaw, SignageCampaign::class.java)
                } else {
                    gson.fromJson(payloadRaw.toString(), SignageCampaign::class.java)
                }
                // Gson returns null for an empty or JSON null payload.
                if (campaign == null) return
                onCampaignUpdated(campaign)
                // The acknowledgement is sent only after the callback returns. If the callback
                // throws, the catch below logs the error and the event stays unconsumed.
                if (signalId.isNotEmpty()) consumeEvent(signalId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error procesando DEVICE_EVENT: ${e.message}")
        }
    }

    private fun consumeEvent(signalId: String) {
        hubConnection?.let { conn ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    conn.send("ConsumeEvent", signalId)
                    Log.d(TAG, "Evento consumido: $signalId")
                } catch (e: Exception) {
                    Log.e(TAG, "Error al consumir evento: ${e.message}")
                }
            }
        }
    }

    /**
     * Retries 5 seconds later; the blocking start runs on the IO dispatcher, never on the main thread.
     */
    private fun reconnectLater() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            withContext(Dispatchers.IO) { reconnect() }
        }
    }

    /**
     * This runs on IO from reconnectLater, because blockingAwait holds the thread until start
     * succeeds or fails. Each failure schedules another round, so retries continue every 5 seconds
     * with no limit.
     */
    private fun reconnect() {
        hubConnection?.let {
            try {
                it.start().blockingAwait()
                onConnectionStateChanged(ConnectionState.CONNECTED)
            } catch (e: Exception) {
                Log.e(TAG, "Reconexión fallida: ${e.message}")
                onConnectionStateChanged(ConnectionState.DISCONNECTED)
                reconnectLater()
            }
        }
    }

    fun disconnect() {
        // Errors from stop are ignored so that hubConnection is always cleared.
        try { hubConnection?.stop() } catch (_: Exception) {}
        hubConnection = null
    }
}
