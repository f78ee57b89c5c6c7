/*
 * Exposes the live reader and the file player through one IPIDService. Reader calls go to a
 * PIDReader and playback calls to a PIDPlayer, which GetPlayerService hands out directly. When PID
 * logging is on in the settings, Subscribe also subscribes one shared PIDLogger to the same PID.
 * Listing log files first deletes short files from the log folder.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDServiceSettings;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.CydaLin.interfaces.IPIDReader;
import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;
import com.CydaLin.interfaces.IServiceReadyListener;
import com.CydaLin.interfaces.OBDCommunicatorInterface;
import com.zenlenix.useful.FileFactory;

import java.io.File;
import java.util.ArrayList;

public class PIDService implements IPIDService
{
    private IPIDReader  Reader      = new PIDReader();
    private PIDLogger   Logger      = null;
    private PIDPlayer   Player      = new PIDPlayer();


    public ArrayList<PIDInfo> GetAvaliableCommands(){return Reader.GetAvaliableCommands();}
    public ArrayList<PIDInfo> GetAvaliablePlayerCommands(){return Player.GetAvaliableCommands();}


    /**
     * The reader side is this object itself, so subscriptions made through it get the logger
     * hookup.
     */
    public IPIDService GetReaderService(){return this;}
    public IPIDService GetPlayerService(){return Player;}

    public void DetachServiceReadyListener(IServiceReadyListener Listener) {Player.DetachServiceReadyListener(Listener);}

    public void StartService(final OBDCommunicatorInterface C) throws OBDExceptionNeedServiceRestart {Reader.StartReader(C);}
    public boolean IsServiceRunning() {return Reader.IsServiceRunning();}

    public File[] GetLogfileList()
    {
        CleanLogFolder();
        File F   = new File(FileFactory.GetDirPath(PIDLogger.GetLogFolder()));
        File[] List = F.listFiles();
        // No log folder yet means no log files.
        return List != null ? List : new File[0];
    }

    public void InitPlaybackService(final String FilePath, final IServiceReadyListener Listener)
    {
        Player.Init(FilePath, Listener);
    }

    public void StartPlaybackService() {Player.StartPlayer();}
    public void StopPlaybackService() {Player.StopPlayer();}

    public boolean IsPIDSupported(final int Mode, final int Id){return Reader.IsPIDSupported(Mode, Id);}
    /**
     * The logger is created on the first logged subscription and subscribed ahead of the caller; a
     * later UnSubscribe of the caller leaves the logger subscribed.
     */
    public void Subscribe(int Mode, int Id, IPIDSubscriber Subscriber)
    {
        if(OBDServiceSettings.Instance().IsPIDLogEnabled())
        {
            if(Logger == null) Logger = new PIDLogger();
            Reader.Subscribe(Mode, Id, Logger);
        }
        Reader.Subscribe(Mode, Id, Subscriber);
    }
    public void UnSubscribe(IPIDSubscriber Subscriber){Reader.UnSubscribe(Subscriber);}


    public void StopReaderService()
    {
        Reader.StopService();
    }

    public void StopPlayerService()
    {
        Player.StopService();
    }

    public void StopEntireService()
    {
        Reader.StopService();
        Player.StopService();
    }

    public void PauseService() {Reader.PauseService();}
    public void ResumeService() {Reader.ResumeService();}

    /**
     * Deletes every entry in the log folder shorter than 50 bytes; a missing folder makes
     * listFiles return null and nothing is done.
     */
    private void CleanLogFolder()
    {
        final long MinSize = 50;

        File F   = new File(FileFactory.GetDirPath(PIDLogger.GetLogFolder()));
        File[] List = F.listFiles();
        if (List == null) return;

        for(File LF:List)
        {
            if(LF.length() < MinSize)
            {
                LF.delete();
            }
        }
    }

}
