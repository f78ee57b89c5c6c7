/*
 * Keeps subscriber lists for plain and custom PIDs, along with the set of supported PIDs loaded
 * from the link. Subscribe sends custom-priority IDs to a handler list and all others to
 * SubscribeToPID, which subclasses may override to keep their own lists. Each new custom handler
 * is in turn subscribed to its base PIDs, so values for those PIDs reach it. One reentrant
 * SubscribeLock guards every list, and the nested Subscribe and UnSubscribe calls re-enter it on
 * the same thread. GetAvaliableCommands filters the factory's commands by the supported set and
 * puts them in display order.
 */
package com.CydaLin.pid;

import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.exceptions.OBDNonValueCommandException;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.CydaLin.pid.custom.CustomPIDHandler;
import com.CydaLin.pid.custom.CustomPIDInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PIDSubscriberSupport implements IPIDService
{
    /**
     * Must be reentrant: DoSubscribeCustom calls Subscribe and DoUnSubscribeCustom calls
     * UnSubscribe while holding it.
     */
    private ReentrantLock SubscribeLock = new ReentrantLock();
    private ArrayList<PIDCommand>       PIDs_       = new ArrayList<>();
    private ArrayList<CustomPIDHandler> CustomPIDs_ = new ArrayList<>();
    /**
     * Null until InitiateSupportedPIDs runs; until then IsPIDSupported answers false for every
     * PID.
     */
    protected SupportedPIDs PIDSSupported = null;

    @Override
    public void Subscribe(int Mode, int Id, IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();
            // Custom PIDs are built from base PIDs; every other priority is read directly.
            switch (PIDInfo.GetPriority(Id))
            {
                case PIDInfo.CUSTOM_PID_INTERNAL:
                case PIDInfo.CUSTOM_PID_PRIORITY:
                    SubscribeToCustomPID(Mode, Id, Subscriber);
                    break;
                default:
                    SubscribeToPID(Mode, Id, Subscriber);
            }
        }
        finally
        {
            SubscribeLock.unlock();
        }
    }

    /**
     * Plain entries are cleared first, which also removes the direct base-PID subscriptions
     * DoSubscribeCustom made for this subscriber.
     */
    @Override
    public void UnSubscribe(IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();
            UnSubscribeToPID(Subscriber);
            UnSubscribeToCustomPID(Subscriber);
        }
        finally
        {
            SubscribeLock.unlock();
        }
    }

    /**
     * Returns null when the supported set is unknown (no reader started yet).
     */
    public final ArrayList<PIDInfo> GetAvaliableCommands()
    {
        ArrayList<PIDInfo> Rtn = null;
        if(PIDSSupported != null)
        {
            // Support is checked in mode 1 only.
            ArrayList<PIDInfo> AllCommands = PIDCommandFactory.Instance().GetAllCommands();
            Rtn = new ArrayList<PIDInfo>();
            for (int i = 0; i < AllCommands.size(); ++i) {
                if (IsPIDSupported(1, AllCommands.get(i).ID)) {
                    Rtn.add(AllCommands.get(i));
                }
            }
        }
        return Rtn == null ? null : SortList(Rtn);
    }

    public final boolean IsPIDSupported(final int Mode, final int Id) {return PIDSSupported != null ? PIDSSupported.IsDiagnosticPIDSupported(Mode, Id) : false;}


    protected void InitiateSupportedPIDs(final OBDCommunicatorInterface Com) throws OBDExceptionNeedServiceRestart
    {
        PIDSSupported = new SupportedPIDs();
        PIDSSupported.Initiate(Com);
    }

    protected void SubscribeToPID(int Mode, int Id, IPIDSubscriber Subscriber)
    {
        DoSubscribe(PIDs_, Mode, Id, Subscriber);
    }

    protected void  SubscribeToCustomPID(int Mode, int Id, IPIDSubscriber Subscriber)
    {
        DoSubscribeCustom(CustomPIDs_, Mode, Id, Subscriber);
    }

    protected void UnSubscribeToPID(IPIDSubscriber Subscriber)
    {
        DoUnSubscribe(PIDs_, Subscriber);
    }

    protected void UnSubscribeToCustomPID(IPIDSubscriber Subscriber)
    {
        DoUnSubscribeCustom(CustomPIDs_, Subscriber);
    }

    /**
     * Delivers the value to every subscriber of each plain entry matching Mode and Id, holding the
     * lock so the lists cannot change mid-delivery.
     */
    protected void PropagateNewValue(final int Mode, final int Id, final boolean UseSecondValue, final float Val1, final float Val2)
    {
        try
        {
            SubscribeLock.lock();
            int PIDCnt      = PIDs_.size();


            for(int i=0;i<PIDCnt;++i)
            {
                PIDCommand I = PIDs_.get(i);
                if(I.Mode == Mode && I.I.ID == Id)
                {
                    int SubCnt = I.Subscribers.size();
                    for (int k = 0; k < SubCnt; ++k)
                    {
                        I.Subscribers.get(k).OnNewValue(I.Mode, I.I.ID, UseSecondValue, Val1, Val2);
                    }
                }
            }
        }
        finally
        {
            SubscribeLock.unlock();
        }
    }


    /**
     * Adds the subscriber to the entry with the same mode and id, or creates one; if building the
     * entry throws OBDNonValueCommandException, the PID gets no entry.
     */
    protected void DoSubscribe(ArrayList<PIDCommand> List, int Mode, int Id, IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();

            int Cnt      = List.size();
            for(int i=0; i<Cnt; ++i)
            {
                PIDCommand I = List.get(i);
                if(I.IsEqual(Mode, Id))
                {
                    I.AddSubscriber(Subscriber);
                    return;
                }
            }
            PIDCommand CS = new PIDCommand(Mode, Id);
            CS.AddSubscriber(Subscriber);
            List.add(CS);
        }
        catch(OBDNonValueCommandException e){}
        finally
        {
            SubscribeLock.unlock();
        }
    }


    /**
     * Reuses an existing handler for the ID; otherwise asks the factory, and a null handler
     * throws, which the catch below turns into a silent no-op.
     */
    protected void DoSubscribeCustom(ArrayList<CustomPIDHandler> List, int Mode, int Id, IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();
            int Cnt      = List.size();
            for (int i = 0; i < Cnt; ++i)
            {
                CustomPIDHandler I = List.get(i);
                if (I.IsEqual(Mode, Id))    {I.AddSubscriber(Subscriber);   return;}
            }

            CustomPIDHandler Handler = PIDCommandFactory.Instance().GetCustomPIDHandler(Id);

            if(Handler == null)
            {
                throw new IllegalArgumentException();
            }
            Handler.AddSubscriber(Subscriber);
            List.add(Handler);

            // Subscribes the new handler to each base PID, which recurses for custom bases. The
            // caller's subscriber also goes on plain base PIDs directly, unless it is itself a
            // handler nested in another custom PID. For a custom PID built on 12 and 13 with
            // subscriber S, both the handler and S end up on 12 and 13.
            CustomPIDInfo CI = (CustomPIDInfo)PIDCommandFactory.Instance().GetCommand(1, Id);
            for (int PID:CI.GetBasePIDs()) {
                Subscribe(1, PID, Handler);
                if(!PIDCommandFactory.IsCustomPID(PID) && !(Subscriber instanceof CustomPIDHandler))
                {
                    Subscribe(1, PID, Subscriber);
                }
            }
        }
        catch(Exception e) {}
        finally
        {
            SubscribeLock.unlock();
        }

    }

    /**
     * Walks backwards so removing an entry doesn't shift entries not yet visited; an entry is
     * removed only when it held the subscriber and is now empty.
     */
    protected void DoUnSubscribe(ArrayList<PIDCommand> List, IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();
            int Cnt      = List.size();
            for(int i= Cnt-1;i >=0;--i)
            {
                PIDCommand I = List.get(i);
                if(I.RemoveSubscriber(Subscriber) && I.IsEmpty()) List.remove(I);
            }
        }
        finally
        {
            SubscribeLock.unlock();
        }
    }

    protected void DoUnSubscribeCustom(ArrayList<CustomPIDHandler> List, IPIDSubscriber Subscriber)
    {
        try
        {
            SubscribeLock.lock();
            int Cnt      = List.size();
            // The index is kept inside the list, since an emptied handler's UnSubscribe may also
            // drop nested handlers from it.
            for(int i= Cnt-1;i >=0;i = Math.min(i, List.size()) - 1)
            {
                CustomPIDHandler I = List.get(i);
                if(I.RemoveSubscriber(Subscriber) && I.IsEmpty())
                {
                    // An emptied handler is unsubscribed from its base PIDs before it leaves the
                    // list.
                    UnSubscribe(I);
                    List.remove(I);
                }
            }
        }
        finally
        {
            SubscribeLock.unlock();
        }
    }

    /**
     * IDs in DisplayOrder come first, in array order, skipping any that are absent; the rest
     * follow in their original order. The moved entries are removed from the input list.
     */
    private ArrayList<PIDInfo> SortList(ArrayList<PIDInfo> AvailableCommands)
    {
        final int DisplayOrder[] = {
                13, 12, 5, 70, 15, 92, 66, 47, 94, 82,
                91, 4, 67, 17, 69, 90, 51, 11, 16, 14,
                93, 31, 33, 34, 35, 89, 77, 78, 48, 49,
                97, 98, 99, 100
        };

        ArrayList<PIDInfo>  Rtn = new ArrayList<PIDInfo>();
        PIDInfo Found;
        for(int PID:DisplayOrder)
        {
            Found = GetAndRemove(PID, AvailableCommands);
            if(Found != null) Rtn.add(Found);
        }


        int Cnt      = AvailableCommands.size();
        for(int i=0;i<Cnt;++i)
        {
            Rtn.add(AvailableCommands.get(i));
        }
        return Rtn;
    }

    /**
     * Removes and returns the first entry with that ID, or returns null if there is none.
     */
    private PIDInfo GetAndRemove(final int PID, ArrayList<PIDInfo> List)
    {
        PIDInfo Rtn = null;
        int Cnt = List.size();

        for(int i=0;i<Cnt;++i)
        {
            PIDInfo I = List.get(i);
            if(I.ID == PID)
            {
                Rtn = List.remove(i);
                break;
            }
        }
        return Rtn;
    }
}
