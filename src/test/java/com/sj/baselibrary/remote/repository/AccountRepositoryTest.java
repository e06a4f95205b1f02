/*
 * Runs UserRepository and VerificationCodeRepository against an AccountServerStandIn on a free
 * local port. RemoteManager is pointed at it through the system property named by
 * RemoteManager.ACCOUNT_SERVER. SavedSettings records that property before the class runs and
 * restores it afterwards. Each call is driven to its end by Await, which hands back either the
 * value or the error. One test walks through registration, login and a password reset; the other
 * checks how server error codes and a refused connection reach ExceptionUtils.getDescription.
 */
package com.sj.baselibrary.remote.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.remote.RemoteManager;
import com.sj.baselibrary.remote.ResponseCode;
import com.sj.baselibrary.remote.exception.ServerException;
import com.sj.baselibrary.remote.model.UserBean;
import com.sj.baselibrary.utils.ExceptionUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SavedSettings;
import standin.web.AccountServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {
    private static AccountServerStandIn server;
    private static SavedSettings settings;

    @BeforeClass
    public static void startServer() throws Exception {
        // Taken before any useServer call changes the property, so restore() can bring back the
        // outer value.
        settings = new SavedSettings(RemoteManager.ACCOUNT_SERVER);
        server = new AccountServerStandIn();
        // Port 0 lets the system choose a free port, and server.url() reports it.
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        settings.restore();
    }

    private static void useServer(String url) {
        System.setProperty(RemoteManager.ACCOUNT_SERVER, url);
    }

    @Test
    public void newUserRegistersLogsInAndResetsPassword() {
        // The base URL ends in a slash, the same shape closedUrl returns.
        useServer(server.url() + "/");
        String email = "pilot@example.com";
        Await.value(VerificationCodeRepository.send(email));
        // The server's mailbox returns the code it issued for that address, which check must then
        // accept.
        String code = server.mailbox(email);
        assertTrue(Await.value(VerificationCodeRepository.check(email, code)));
        assertFalse(Await.value(UserRepository.isRegistered(email)));
        // Registering with the issued code turns isRegistered from false to true.
        Await.value(UserRepository.register(email, "secret1", code));
        assertTrue(Await.value(UserRepository.isRegistered(email)));

        UserBean user = Await.value(UserRepository.login(email, "secret1"));
        assertEquals(email, user.email);
        // A wrong password ends in an error whose description is the fixed text for a bad account
        // or password.
        assertEquals("账号或密码错误", ExceptionUtils.getDescription(Await.error(UserRepository.login(email, "wrong1"))));

        // A fresh code is requested before the reset, and the reset uses the latest code in the
        // mailbox.
        Await.value(VerificationCodeRepository.send(email));
        Await.value(UserRepository.resetPassword(email, "secret2", server.mailbox(email)));
        // The same userId after the reset shows the existing account's password changed and no new
        // account was made.
        assertEquals(user.userId, Await.value(UserRepository.login(email, "secret2")).userId);
    }

    @Test
    public void serverAndNetworkErrors() throws Exception {
        useServer(server.url() + "/");
        // check(): an error code becomes a ServerException with the server's message
        Throwable wrongCode = Await.error(UserRepository.register("new@example.com", "secret1", "000000x"));
        assertEquals(ResponseCode.VERIFICATION_CODE_ERROR, ((ServerException) wrongCode).getCode());
        assertEquals(wrongCode.getMessage(), ExceptionUtils.getDescription(wrongCode));
        // unwrap(): the same for calls with data
        Throwable unknown = Await.error(UserRepository.login("nobody@example.com", "secret1"));
        assertEquals(ResponseCode.USER_NOT_EXISTENT, ((ServerException) unknown).getCode());
        // check answers false for an unknown address instead of failing.
        assertFalse(Await.value(VerificationCodeRepository.check("nobody@example.com", "123456")));

        // Nothing listens on this port, so both calls fail to connect, and each yields the same
        // fixed network-error description.
        useServer(Await.closedUrl());
        assertEquals("网络异常", ExceptionUtils.getDescription(Await.error(VerificationCodeRepository.send("a@example.com"))));
        assertEquals("网络异常", ExceptionUtils.getDescription(Await.error(UserRepository.login("a@example.com", "secret1"))));
    }
}
