package app.sync

import app.profile.AppRegistry
import app.soap.AppConstants
import app.soap.CryptoUtils
import app.soap.DataValidator
import app.soap.WebServiceClient
import backend.TestBackend
import br.com.dalmevio.android.type.ReturnCode
import br.com.quatelio.dalmevio.structure.CommunicationKeys
import java.security.KeyPairGenerator
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The network jobs of the app's own code against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {

    private val backend = TestBackend.backend

    @Before
    fun pointTheAppAtTheStandIn() {
        TestBackend.pointTheAppAtIt()
        AppConstants.DEVICE_ID = "DISPTESTE"
    }

    /** One SOAP call through the app's transport: the first event (2 data, 3 failure) and its text. */
    private fun soap(write: (WebServiceClient) -> Boolean): Pair<Int, String?> {
        val done = CountDownLatch(1)
        var result: Pair<Int, String?> = 0 to null
        val client = WebServiceClient(RuntimeEnvironment.getApplication())
        client.configure("teste", 0, 0, null, null)
        client.setListener { _, type, _, _, message ->
            if (type >= 2 && done.count > 0) { result = type to message; done.countDown() }
        }
        assertTrue(write(client) && client.buildDefaultEnvelope())
        client.send(AppConstants.mobileWebService)
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return result
    }

    private fun storedOffset(): Long = AppRegistry.getInstance().settings.level.toLong()

    private fun register(keys: CommunicationKeys) = MobileSyncService.parseCommunicationSession(
        MobileSyncService.parseResponseEnvelope(
            soap { MobileSyncService.writeRegisterCommunicationSession(it, keys) }.second).d, keys)

    @Test
    fun aReplyWithAnAccentAcrossTheReadBufferIsReadWhole() {
        val reply = "a".repeat(1023) + "ção"
        assertEquals(reply, DataValidator.readStream(reply.byteInputStream(), 1))
    }

    @Test
    fun clockSyncStoresTheOffsetAndRefusesABadSignature() {
        backend.clockOffset = 3_600_000
        var start = System.currentTimeMillis()
        var reply = MobileSyncService.parseResponseEnvelope(soap { MobileSyncService.writeSynchronizeWithServer(it) }.second)
        assertEquals(0, reply.r)
        assertNull(MobileSyncService.applySyncData(reply.d, start))
        assertEquals(3_600_000.0, storedOffset().toDouble(), 5_000.0)

        // signed with a key other than the server's: refused, the offset kept
        AppConstants.SIGNATURE_KEY = KeyPairGenerator.getInstance("DSA").apply { initialize(1024) }.generateKeyPair().public.encoded
        backend.clockOffset = 0
        start = System.currentTimeMillis()
        reply = MobileSyncService.parseResponseEnvelope(soap { MobileSyncService.writeSynchronizeWithServer(it) }.second)
        assertNotNull(MobileSyncService.applySyncData(reply.d, start))
        assertEquals(3_600_000.0, storedOffset().toDouble(), 5_000.0)
    }

    @Test
    fun keyExchangeGivesBothSidesTheSameKeyAndTheNextMessageDecrypts() {
        val session = register(CommunicationKeys(null))
        val server = backend.sessions[session.sessionID]!!
        assertEquals(32, session.sharedKey.size)
        assertArrayEquals(server.key, session.sharedKey)

        val reply = runBlocking {
            MobileWsClient.instance.createApi().synchronizeSessionData(
                CryptoUtils.encode(session.sessionID), CryptoUtils.encrypt("chave;null", session.sharedKey))
        }.body()!!
        assertEquals("chave;null", server.lastMessage)
        assertEquals(0, reply.r)
        assertEquals("{}", CryptoUtils.decryptWithBytes(reply.d, session.sharedKey))
    }

    /** The REST call of the login's session check (CheckUserSession): a session the server does not hold is -112. */
    @Test
    fun sessionCheckAnswersInvalidSessionForAWrongKeyOrAnExpiredSession() {
        val session = register(CommunicationKeys(null))
        val api = MobileWsClient.instance.createApi()
        val check = { key: ByteArray -> runBlocking {
            api.synchronizeSessionData(CryptoUtils.encode(session.sessionID), CryptoUtils.encrypt("chave;null", key))
        }.body()!!.r }
        assertEquals(ReturnCode.VAL_INVALID_SESSION_ID.code, check(ByteArray(32)))
        backend.sessions.remove(session.sessionID)
        assertEquals(ReturnCode.VAL_INVALID_SESSION_ID.code, check(session.sharedKey))
    }

    @Test
    fun anUnreachableServerReportsAFailure() {
        val closed = java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        AppConstants.setServerUrl("http://127.0.0.1:$closed")
        val (event, message) = soap { MobileSyncService.writeSynchronizeWithServer(it) }
        assertEquals(3, event)
        assertNotNull(message)
    }
}
