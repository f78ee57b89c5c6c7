/*
 * Polls subscribed PIDs from an OBD link on one background thread. StartReader repeats the mode 1,
 * id 0 query until a reply validates, loads the supported set through the base class, then starts
 * the thread. Subscriptions arrive through the base class's Subscribe, which calls the overridden
 * SubscribeToPID to file each PID into one of three priority lists under PrioPIDLock and raise
 * SubscriberChange. After each pass the thread rebuilds its batch requests from those lists when
 * that flag is set. It then sends every batch in turn through PerformService until it is stopped,
 * paused or fails.
 */
package com.CydaLin.pid;

import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.IPIDReader;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.OBDCommunicatorInterface;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PIDReader extends PIDSubscriberSupport implements IPIDReader
{
    OBDCommunicatorInterface Com = null;
    private ReentrantLock PrioPIDLock = new ReentrantLock();
    ArrayList<PIDCommand> LowPrioPIDs_   = new ArrayList<>();
    ArrayList<PIDCommand> MedPrioPIDs_   = new ArrayList<>();
    ArrayList<PIDCommand> HighPrioPIDs_  = new ArrayList<>();

    private Thread T            = null;
    private ReaderRunnable Runnable = null;;
    private boolean SubscriberChange = false;
    private volatile boolean ServicePaused = false;

    public PIDReader() {super();}

    public void StartReader(final OBDCommunicatorInterface C) throws OBDExceptionNeedServiceRestart
    {
        Com = C;

        SupportedPIDInfo P = (SupportedPIDInfo) PIDCommandFactory.Instance().GetCommand(1, 0);
        byte[] MsgBuf = new byte[1024];
        // Blocks until a reply passes IsValidMessage; each attempt reuses the same 1024-byte
        // buffer.
        do
        {
            Com.SendCommand(P.GetCommand(1), MsgBuf);
        }while(!P.IsValidMessage(MsgBuf));
        InitiateSupportedPIDs(Com);
        // Starts the thread only if none exists, so subscriptions made before this call are picked
        // up by the thread's first rebuild.
        MaybeStartService();
    }

    /**
     * A paused service counts as not running, even though its thread still exists; so does a
     * thread that has ended.
     */
    public boolean IsServiceRunning() {return !ServicePaused && Runnable != null;}
    public void PauseService() {ServicePaused = true;}
    public void ResumeService() {ServicePaused = false;}
    /**
     * Clears the runnable's flag, interrupts to cut short a sleep, and joins so the old thread has
     * ended before T is cleared and MaybeStartService may start a new one.
     */
    public void StopService()
    {
        try
        {
            DoStopService();
            if(T != null)
            {
                T.interrupt();
                T.join();
            }
        }
        catch (InterruptedException e) {}
        finally {T = null;}
    }

    /**
     * Runs with SubscribeLock already held by Subscribe, then takes PrioPIDLock; an Id whose
     * priority matches none of the three cases is stored nowhere, yet it still triggers a rebuild.
     */
    protected void SubscribeToPID(final int Mode, final int Id, final IPIDSubscriber Subscriber)
    {
        try
        {
            PrioPIDLock.lock();
            switch (PIDInfo.GetPriority(Id))
            {
                case PIDInfo.LOW_PRIORIRY:
                    DoSubscribe(LowPrioPIDs_, Mode, Id, Subscriber);
                    break;
                case PIDInfo.MEDUIM_PRIORIRY:
                    DoSubscribe(MedPrioPIDs_, Mode, Id, Subscriber);
                    break;
                case PIDInfo.HIGH_PRIORIRY:
                    DoSubscribe(HighPrioPIDs_, Mode, Id, Subscriber);
                    break;
            }
            SubscriberChange = true;
            // Starts the thread on the first subscription after StartReader; before that Com is
            // null and nothing starts.
            MaybeStartService();
        }
        finally {PrioPIDLock.unlock();}
    }

    /**
     * Removes the subscriber from all three lists; DoUnSubscribe drops entries left empty, and the
     * thread rebuilds its batches on its next pass.
     */
    protected void UnSubscribeToPID(final IPIDSubscriber Subscriber)
    {
        try
        {
            PrioPIDLock.lock();

            DoUnSubscribe(LowPrioPIDs_, Subscriber);
            DoUnSubscribe(MedPrioPIDs_, Subscriber);
            DoUnSubscribe(HighPrioPIDs_, Subscriber);
            SubscriberChange = true;

        }
        finally {PrioPIDLock.unlock();}
    }

    private int GetPIDCount()
    {return LowPrioPIDs_.size() + MedPrioPIDs_.size() +  HighPrioPIDs_.size();}

    private void MaybeStartService()
    {
        if(Com != null && T == null )
        {
            Runnable = new ReaderRunnable();
            T = new Thread(Runnable, "PIDService");
            T.setPriority(Thread. NORM_PRIORITY - 1);
            T.start();
        }
    }

    private void DoStopService()
    {
        if(Runnable != null)
        {
            Runnable.StopRunning();
            Runnable = null;
        }
    }


    /**
     * Owns the batch list, which only this thread reads or rebuilds, so Requests needs no lock of
     * its own.
     */
    class ReaderRunnable implements Runnable
    {
        private boolean Running = true;
        ArrayList<PIDBatchCommand>    Requests    = new ArrayList<>();


        public ReaderRunnable()
        {
            // Forces a build on the first pass: Requests starts empty, so the loop first sleeps
            // 200 ms and then builds it.
            SubscriberChange = true;
        }

        public void StopRunning(){Running = false;}

        @Override
        public void run()
        {
            try
            {
                while(Running)
                {
                    int i;
                    if(!ServicePaused && Requests.size() != 0)
                    {
                        // Pausing cuts a pass short between batches.
                        for(i=0;i<Requests.size() && !ServicePaused;++i)
                        {
                            Requests.get(i).PerformService(Com);
                        }
                        // A short yield between busy passes; when paused or with no batches the
                        // loop instead waits 200 ms per check.
                        Thread.sleep(1);
                    }
                    else
                    {
                        Thread.sleep(200);
                    }
                    // Rebuilding only between passes keeps Requests unchanged while the loop walks
                    // it.
                    if(SubscriberChange) UpdateSubscriberList();
                }
            }
            catch (OBDExceptionNeedServiceRestart re){}
            catch (Exception e)
            {Running = false;}
            finally
            {
                // Clears the runnable on every exit, so the service no longer reports running, but
                // T stays set, so MaybeStartService will not spawn a new thread until StopService
                // is called, as StartReader's caller does before it starts the reader again.
                DoStopService();
            }
        }

        /**
         * Empties the batches and refills them from the three priority lists; each PID is placed
         * in at most one batch.
         */
        private void UpdateSubscriberList()
        {
            Requests.clear();
            try
            {
                PrioPIDLock.lock();


                int PIDCnt      = GetPIDCount();
                // Ceiling division: with 14 PIDs and a limit of 6 per batch, 14 / 6 = 2 plus 1 for
                // the remainder gives 3 batches. With no PIDs this is 0 and the fill loops below
                // never run, so the modulo never divides by zero.
                int RequestCnt  = PIDCnt / PIDBatchCommand.MAX_COMMAND_CNT + ((PIDCnt % PIDBatchCommand.MAX_COMMAND_CNT != 0) ?  1:0);
                for(int i=0;i<RequestCnt;++i)
                {
                    Requests.add(new PIDBatchCommand());
                }

                // Spread the PIDs over the batch requests, highest priority first
                for(int i=0,k=HighPrioPIDs_.size(); i<k;++i)
                {
                    // Starts at batch i % RequestCnt and moves to later batches while AddPID
                    // refuses; with 3 batches, PIDs 0 to 3 try batches 0, 1, 2, 0 first. A PID
                    // refused by every batch up to the last is left out of this build.
                    for(int RIdx = i%RequestCnt;
                        RIdx<RequestCnt&&!Requests.get(RIdx).AddPID(HighPrioPIDs_.get(i));
                        ++RIdx);
                }

                // Each priority restarts its index at 0, so medium PIDs also begin at batch 0 and
                // fill in around the high ones already placed.
                for(int i=0,k=MedPrioPIDs_.size(); i<k;++i)
                {
                    for(int RIdx = i%RequestCnt;
                        RIdx<RequestCnt&&!Requests.get(RIdx).AddPID(MedPrioPIDs_.get(i));
                        ++RIdx);
                }

                for(int i=0,k=LowPrioPIDs_.size(); i<k;++i)
                {
                    for(int RIdx = i%RequestCnt;
                        RIdx<RequestCnt&&!Requests.get(RIdx).AddPID(LowPrioPIDs_.get(i));
                        ++RIdx);
                }

                // Cleared only after a full build; if an exception skips this line the flag stays
                // set and the next pass rebuilds again.
                SubscriberChange = false;
            }
            catch(Exception e){}
            finally
            {
                PrioPIDLock.unlock();
            }
        }

    }





}
