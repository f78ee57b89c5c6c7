package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.CydaLin.MockupSocket.MockupSocketFactory;
import com.CydaLin.OBDService;
import com.CydaLin.OBDTroubleCodes;
import com.renvoro.SocketMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The demo adapter feeds the OBD service: protocol, VIN and trouble codes with their descriptions. */
@RunWith(RobolectricTestRunner.class)
public class DemoAdapterServiceTest {
	@Test
	public void demoAdapterFeedsTheService() throws Throwable {
		OBDService.Create(RuntimeEnvironment.getApplication());
		OBDService S = OBDService.Instance();
		// The activities listen to the service, as here; each socket message goes back to its pool.
		S.AttachNotifyHandler((Type, Arg1, Arg2, O) -> {
			if (O instanceof SocketMessage) ((SocketMessage) O).DisposeMessage();
		});
		S.StartService(new MockupSocketFactory().CreateBTSocket(null));
		try {
			assertTrue(S.IsReaderServiceRunning());
			assertEquals("JF1GRF111A1117111", S.GetVinNumber());

			// The simulator's first state reports two codes the database does not hold.
			OBDTroubleCodes First = S.GetTroubleCodes();
			assertEquals(2, First.GetErrorCount());
			for (OBDTroubleCodes.TroubleCode C : First.GetErrorCodes())
				assertNull(C.Code, C.Description);

			// Its second state reports eight codes with the MIL on; P0145 is in the database.
			OBDTroubleCodes Second = S.GetTroubleCodes();
			assertTrue(Second.IsMILOn());
			Map<String, String> Found = new HashMap<String, String>();
			for (OBDTroubleCodes.TroubleCode C : Second.GetErrorCodes())
				Found.put(C.Code, C.Description);
			assertEquals(8, Found.size());
			assertEquals("O2 Sensor Circuit Slow Response (Bank 1 Sensor 3)", Found.get("P0145"));
			assertTrue(Found.containsKey("U1345"));
			assertNull(Found.get("U1345"));
		} finally {
			S.PauseService();
		}
	}
}
