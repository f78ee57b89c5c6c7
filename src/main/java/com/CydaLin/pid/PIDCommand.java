/*
 * Wraps one mode and id from the factory's table as a command that others can subscribe to. The
 * constructor fetches the shared PIDInfo, subscribers are added and removed under one lock, and
 * each reply is decoded at an offset and pushed to every subscriber.
 */
package com.CydaLin.pid;

import com.CydaLin.exceptions.OBDNonValueCommandException;
import com.CydaLin.interfaces.IPIDSubscriber;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PIDCommand {

	ReentrantLock SubcriberLock = new ReentrantLock();
	ArrayList<IPIDSubscriber> Subscribers = new ArrayList<IPIDSubscriber>();

	PIDInfo I = null;
	int Mode = 0;
	boolean SecondValue = false;
	
	public PIDCommand(int Mode_,int Id_) throws OBDNonValueCommandException {
		Mode = Mode_;
		I = PIDCommandFactory.Instance().GetCommand(Mode, Id_);
		// Fails both for a mode and id with no table entry and for an entry whose HaveValue is
		// false.
		if (I == null || !I.HaveValue()) throw new OBDNonValueCommandException();
		SecondValue = I.HaveSecondValue();
	}
	
	public final boolean IsEqual(int Mode_,int Id) {
		return Mode == Mode_ && I.ID == Id;
	}

	public final void AddSubscriber(IPIDSubscriber S) {
		try {
			SubcriberLock.lock();
			if (!Subscribers.contains(S))
				Subscribers.add(S);
		}
		finally
		{
			SubcriberLock.unlock();
		}		
	}

	public final boolean RemoveSubscriber(IPIDSubscriber S) {
		try {
			SubcriberLock.lock();
			return Subscribers.remove(S);
		}
		finally
		{
			SubcriberLock.unlock();
		}		
	}

	//Used for custom and standard pids. Returns Id for custom pid
	public int GetId() {		 
		return I.ID;
	}

	public final boolean IsEmpty() {
		return Subscribers.size() == 0;		 
	}

	public int ExctractAndPublishValues(byte []ReplyBuf, int Offset) {

		// Both values are decoded before the lock is taken. Val2 stays 0 when the entry has no
		// second value.
		float Val1 = I.GetValue(ReplyBuf,Offset);
		float Val2 = 0;
		if (SecondValue) Val2 = I.GetSecondValue(ReplyBuf,Offset);		
		
		try {
			SubcriberLock.lock();
			int Cnt = Subscribers.size();
			for (int i=0;i<Cnt;i++)
				Subscribers.get(i).OnNewValue(Mode,I.ID,SecondValue,Val1,Val2);
		}
		finally
		{
			SubcriberLock.unlock();
		}	
		
	    // The returned length lets a caller step Offset past this PID's bytes to the next one in
	    // the buffer.
	    return I.GetDataLength();
	}

	public PIDInfo GetPidInfo() {
		return I;
	}
}
