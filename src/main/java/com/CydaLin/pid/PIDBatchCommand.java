/*
 * Groups up to MAX_COMMAND_CNT PIDCommands into one request that starts with 1, sends it over an
 * OBDCommunicatorInterface and lets each command publish its part of the reply. AddPID clears the
 * cached request and reply buffers, and GetCommand rebuilds both lazily. PerformService sends,
 * lets PIDInfo reshape the reply, then walks it in ExctractValues. Parse failures are caught and
 * written to DebugPIDLog together with the batch's PID list.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDFastStringFormatter;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.exceptions.OBDNonValueCommandException;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.CydaLin.simulator.DebugPIDLog;

import java.util.ArrayList;

public class PIDBatchCommand
{
	/**
	 * This static is mutable, so changing it changes the limit AddPID applies in every batch.
	 */
	public static int MAX_COMMAND_CNT = 6;

	ArrayList<PIDCommand> Commands = new ArrayList<PIDCommand>();
	/**
	 * Cached request text and reply buffer, both null until GetCommand builds them.
	 */
	byte[] CmdBuf = null;
	byte[] ReplyBuf = null;
			
	public PIDBatchCommand() throws OBDNonValueCommandException
	{
				
    }
	
	
	
	public boolean AddPID(PIDCommand C) {
		boolean Rtn = false;
		if(Commands.size() < MAX_COMMAND_CNT) {
			Commands.add(C);
			// Dropping both caches makes the next GetCommand rebuild a request that includes the
			// new PID and resize the reply buffer.
			CmdBuf = null;
			ReplyBuf = null;
			Rtn = true;
		}
		
		return Rtn;
	}
	
	public final void PerformService( OBDCommunicatorInterface Com) throws OBDExceptionNeedServiceRestart
	{
		if(Commands.size() > 0)
		{
			// Argument order matters here: GetCommand() is evaluated first and allocates ReplyBuf,
			// so the second argument reads the new buffer instead of null.
			Com.SendCommand(GetCommand(), ReplyBuf);
			PIDInfo.ConvertToMultiPIDResponse(ReplyBuf);
			ExctractValues(ReplyBuf);
		}
	}
	
	public static void TestMe(OBDCommunicatorInterface Com) {
		SelfTest(Com);
	}
	
	private PIDCommand LookupCommand(int PID) {
		int Cnt = Commands.size();
		PIDCommand C;
		
		for(int i = 0; i < Cnt; i++)
		{
			C = Commands.get(i);
			if(C.GetId() == PID){ return C; }
		}
		
		return null;
	}

	private void ExctractValues(byte[] ReplyBuf)
	{
		try
		{

			// Validity is checked once for the whole reply, using the first command's PIDInfo.
			if(Commands.get(0).I.IsValidMessage(ReplyBuf))
			{
				int Cnt = Commands.size();
				PIDCommand C;
				// Parsing starts 3 characters in. Each block is a PID id plus DataLen values, 3
				// characters each. Example: a PID with DataLen 2 moves Offset by (2 + 1) * 3 = 9.
				int Offset = 3;
				int CmdId;
				int DataLen = 0;
				
				for(int i = 0; i < Cnt; i++)
				{
					CmdId = OBDFastStringFormatter.HexByteToInt(ReplyBuf, Offset);
					C = LookupCommand(CmdId);
					if(C != null)
					{
						//Always add 1 byte for mode
						DataLen = C.ExctractAndPublishValues(ReplyBuf, Offset);
						Offset += ((DataLen + 1) * 3); //((Hex + Space) * (DataLen + Mode));
					}
				}
			}
		}
		catch (Exception E)
		{
			// Any exception stops extraction for the rest of the reply and is logged here rather
			// than thrown.
			LogAction(ReplyBuf);
		}
	}
	
	private void LogAction(byte[] ReplyBuf)
	{
		int Cnt = Commands.size();
		PIDCommand C;
		String CommandList = null;
		
		for(int i = 0; i < Cnt; i++)
		{
			C = Commands.get(i);
			if(CommandList == null)
			{
				// Joins the PID ids with commas, so ids 12 and 13 give "12,13" plus a newline. The
				// raw reply buffer is written after this line.
				CommandList = String.format("%d", C.GetId());
			}
			else
			{
				CommandList = String.format("%s,%d", CommandList, C.GetId());
			}
		}
		CommandList = String.format("%s\n", CommandList);
		
		DebugPIDLog Logg = DebugPIDLog.Instance();
		Logg.SaveMessageToFile(CommandList);
		Logg.SaveMessageToFile(ReplyBuf, ReplyBuf.length);
	}
	
	private byte[] GetCommand()
	{
		if(CmdBuf == null)
		{
			// Two bytes per entry: the leading 1, then one entry per PID. For example, 3 PIDs give
			// 8 bytes.
			byte[] TmpBuf = new byte[(Commands.size() + 1) * 2]; 
			int Offset = 0;
			
			OBDFastStringFormatter.IntToHex(TmpBuf, Offset, 1);
			Offset += 2;
			for(PIDCommand C : Commands)
			{
				OBDFastStringFormatter.IntToHex(TmpBuf, Offset, C.GetId());
				Offset += 2;
			}

			CmdBuf = TmpBuf;
			// The reply buffer is at least 256 bytes and grows by 20 per command. With the default
			// cap of 6 (120 bytes) it stays at 256.
			int BufferSize = 256;
			if(BufferSize < (Commands.size() * 20))
			{
				BufferSize = (Commands.size() * 20);
			}
			ReplyBuf = new byte[BufferSize];
		}
		
		return CmdBuf;
	}
	
	
	private static void SelfTest(OBDCommunicatorInterface Com)
	{
		
		// Walks the command list from index 1 and fills batches with entries whose HaveValue() is
		// true, until AddPID refuses or the list ends. Each batch is then sent; errors are printed
		// and the next batch starts.
		ArrayList<PIDInfo> Commands = PIDCommandFactory.Instance().GetAllCommands();
		PIDBatchCommand Cmd;
		PIDInfo I;
		boolean OneMore;
		
		for(int i = 1; i < Commands.size(); i++)
		{
			try
			{
				Cmd = new PIDBatchCommand();
				OneMore = true;
				do
				{
					I = Commands.get(i);
					if(I.HaveValue())
					{
						OneMore = Cmd.AddPID(new PIDCommand(1, I.ID));
					}
					
					i++;					
				}while((i < Commands.size()) && OneMore);					
				
				Cmd.PerformService(Com);

			}
			catch (OBDNonValueCommandException E)
			{
				E.printStackTrace();
			}
			catch (OBDExceptionNeedServiceRestart E)
			{
				E.printStackTrace();
			}
		}
	}
}
