package com.CydaLin.pid;

import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.CydaLin.interfaces.IServiceReadyListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

//Plays back a PID log file to registered subscribers
public class PIDPlayer extends PIDSubscriberSupport {
    /**
     * Each semaphore allows one running thread at a time; a new thread may start only after the
     * previous one released it in its finally block.
     */
    private final Semaphore CanStartNewPlayer = new Semaphore(1, true);
    private final Semaphore CanStartNewReader = new Semaphore(1, true);

    private volatile boolean PlayerRunning = false;
    private volatile boolean ReaderRunning = false;

    // Synchronized, since the reader thread adds while the player thread reads.
    List<PlayValue> Items = Collections.synchronizedList(new ArrayList<PlayValue>());

    private String FilePath = null;

    private Thread UpdaterThread = null;
    private Thread ReaderThread = null;

    private IServiceReadyListener ReadyListener = null;

    public boolean Init(String FilePath, IServiceReadyListener Listener) {
        this.FilePath = new String(FilePath);
        // Supported PIDs are rebuilt by the reader thread, which assigns them once the whole file
        // has been read.
        PIDSSupported = null; //Clear found PIDs
        Items = Collections.synchronizedList(new ArrayList<PlayValue>()); //and the entries of the previous file

        ReadyListener = Listener;

        boolean Success = true;

        try {
            // The reader thread starts only when the header matches; otherwise Init still returns
            // true.
            if (CheckFile(this.FilePath))
                StartReader(); //If format ok, read the file
        } catch (Exception e) {
            e.printStackTrace();
            Success = false;
        }

        return Success;
    }

    public void DetachServiceReadyListener(IServiceReadyListener listener) {
        ReadyListener = null;
    }

    public void StartPlayer() {
        // The previous player thread is interrupted and joined before a new one is created, so
        // only one plays at a time.
        StopPlayer();

        UpdaterThread = new Thread(new PlayerRunnable());

        try {
            // Blocks until the previous player's run() has released the permit.
            CanStartNewPlayer.acquire();
            PlayerRunning = true;
            UpdaterThread.start();
        } catch (InterruptedException ignored) {
        }
    }

    public void StopPlayer() {
        try {
            PlayerRunning = false;
            if (UpdaterThread != null) {
                UpdaterThread.interrupt();
                UpdaterThread.join();
            }
        } catch (InterruptedException ignored) {

        } finally {
            UpdaterThread = null;
        }
    }

    public void StopService() {
        StopPlayer();
        if (Items != null) {
            Items.clear();
            Items = null;
        }
        ReadyListener = null;
    }

    protected void SendValue(PlayValue Val, long Start, long SendStart) {
        // Played values are always sent as mode 1; the start times are passed for subclasses
        // overriding this.
        PropagateNewValue(1, Val.Id, Val.NbrValues == 2, Val.V1, Val.V2);
    }

    private void StartReader() {
        // Clearing the flag makes a running reader leave its loop, and the acquire below waits for
        // its finally block.
        ReaderRunning = false; //Signal stop if running already

        ReaderThread = new Thread(new ReaderRunnable());

        try {
            CanStartNewReader.acquire();
            ReaderRunning = true;
            ReaderThread.start();
        } catch (InterruptedException ignored) {
        }
    }

    // Try to read the file, returns false if the file has wrong header
    private boolean CheckFile(String FilePath) throws Exception {
        boolean FormatValid = false;
        FileReader FR = null;

        try {
            FR = new FileReader(new File(FilePath));
            BufferedReader BufReader = new BufferedReader(FR);
            String S = BufReader.readLine();

            // The header must match the logger's header exactly; readLine strips the CR LF.
            if (S.equals("TimeStamp\tPID_ID\tNbrValues\tValue1\tValue2")) {
                //Now read the values...
                int Cnt = 0;

                // Parsing up to ten data lines makes a malformed file throw here, so Init returns
                // false before a reader starts.
                while (S != null && (Cnt < 10)) //Only do 10 runs just to make sure!
                {
                    S = BufReader.readLine();

                    if (S != null) {
                        PlayValue P = new PlayValue();
                        P.Parse(S);
                    }

                    Cnt++;
                }

                FormatValid = true;
            }

            FR.close();
            FR = null;
        } finally {
            // FR is only non-null here when an exception skipped the close above.
            if (FR != null) //Some error might leave us with an open stream!
                FR.close();
        }

        return FormatValid;
    }


    //Run and read the PIDS supported
    class ReaderRunnable implements Runnable {
        @Override
        public void run() {
            FileReader FR = null;

            try {
                //Keep track of what is supported
                SparseBooleanArray FoundPIDs = new SparseBooleanArray();

                FR = new FileReader(new File(FilePath));
                BufferedReader BufReader = new BufferedReader(FR);
                String S = BufReader.readLine();

                //Now read the values...
                // Items is filled while the player may already be reading it, which lets playback
                // start before the whole file is loaded.
                while (ReaderRunning && S != null) {
                    S = BufReader.readLine();

                    if (S != null) {
                        PlayValue P = new PlayValue();
                        try {
                            P.Parse(S);
                        } catch (Exception e) {
                            e.printStackTrace(); // A malformed line is skipped, the rest still plays
                            continue;
                        }
                        Items.add(P);
                        // Each PID id is recorded once, no matter how many lines it has.
                        if (!FoundPIDs.get(P.Id))
                            FoundPIDs.append(P.Id, true);
                    }
                }

                FR.close();
                FR = null;

                //Store found PIDs into the supported PIDs object
                SupportedPIDs Tmp = new SupportedPIDs();
                PIDCommandFactory PCF = PIDCommandFactory.Instance();

                int PIDCnt = FoundPIDs.size();
                for (int Cnt2 = 0; Cnt2 < PIDCnt; Cnt2++) {
                    PIDInfo I = PCF.GetCommand(1, FoundPIDs.keyAt(Cnt2));
                    // Custom PIDs are left out of the supported set.
                    if (!PIDCommandFactory.IsCustomPID(I.ID))
                        Tmp.EnablePID(I.GetMode(), I.ID);
                }

                PIDSSupported = Tmp;

                if (ReadyListener != null)
                    ReadyListener.OnServiceReady();
            } catch (Exception e) {
            } finally {
                // Released in finally so a later StartReader is never blocked, even when reading
                // fails.
                CanStartNewReader.release();

                if (FR != null) {
                    try {
                        FR.close();
                    } catch (Exception ignored) {
                    }
                }

                ReaderRunning = false;
            }
        }
    }


    class PlayerRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Waits in 500 ms steps until the reader has produced at least one item or has
                // finished.
                while (ReaderRunning && (Items.size() < 1)) {
                    Thread.sleep(500L);
                }

                if (Items.size() < 1) //Return of the Reader was so fast that it buzzed off before player started?
                    return;

                long SendStart = SystemClock.uptimeMillis();
                long StartTimeStamp = Items.get(0).TimeStamp;

                long Delay = 0;

                int Cnt = 0;
                do {
                    while (PlayerRunning && (Cnt < Items.size())) {
                        PlayValue Pv = Items.get(Cnt++);

                        // Playback keeps the recorded spacing: each value is sent when the wall
                        // time since start reaches its recorded offset, for example an item
                        // recorded 300 ms after the first, with 120 ms elapsed, waits 180 ms.
                        long RecordedOffset = Pv.TimeStamp - StartTimeStamp;
                        long SendOffset = SystemClock.uptimeMillis() - SendStart;

                        Delay = RecordedOffset - SendOffset;

                        // Delays of 10 ms or less, or late items with a negative delay, are sent
                        // at once.
                        if (Delay > 10) {
                            Thread.sleep(Delay);
                        }

                        SendValue(Pv, StartTimeStamp, SendStart);
                    }
                    //Sleep for a while waiting for new messages
                } while (PlayerRunning && CheckForMoreMessages(Cnt));
            } catch (InterruptedException ignored) {
            } finally {
                CanStartNewPlayer.release();
            }
        }

        //Reader working still? -> wait
        private boolean CheckForMoreMessages(int Cnt) throws InterruptedException {
            boolean HasMore = true;

            // While the reader is still running, more items may arrive, so the loop waits 100 ms
            // and retries.
            if (ReaderRunning) //No more messages to read, but Reader is still going!
            {
                Thread.sleep(100L);
            } else {
                HasMore = Cnt < Items.size();
            }

            return HasMore;
        }
    }


    //One parsed line of a PID log file
    class PlayValue {
        public long TimeStamp;
        public int Id;
        public int NbrValues;
        public float V1;
        public float V2;

        public void Parse(String S) throws Exception {
            int Idx;
            TimeStamp = ParseLong(S);
            // indexOf returns -1 when no tab follows, so Idx becomes 0 and the next field is
            // parsed from the line start.
            Idx = S.indexOf('\t', 0) + 1;

            Id = (int) ParseLong(S, Idx);
            Idx = S.indexOf('\t', Idx) + 1;

            NbrValues = (int) ParseLong(S, Idx);
            Idx = S.indexOf('\t', Idx) + 1;

            V1 = (float) ParseDouble(S, Idx);

            // V2 is only set for two value lines; otherwise it keeps its default of zero.
            if (NbrValues == 2) {
                Idx = S.indexOf('\t', Idx) + 1;
                V2 = (float) ParseDouble(S, Idx);
            }
        }

        private double ParseDouble(String S, int Start) {
            if (Start < 0)
                throw new IllegalArgumentException("Negative Start index");
            if (Start < 0)
                throw new IllegalArgumentException("Negative Start index");

            long IntPart = 0;
            long Divider = 1;

            boolean FoundDecPoint = false;
            int Len = S.length();
            boolean Negative = false;

            int i = Start;
            while (i < Len) {
                char C = S.charAt(i);

                if (IsDigit(C)) {
                    IntPart *= 10;
                    IntPart += (C - '0');

                    if (FoundDecPoint)
                        Divider *= 10;
                } else if (i == Start || C == '.') { //Ok
                    if (C == '-') {
                        Negative = true; //Skip all until no more digits
                    } else if (C == '.') {
                        FoundDecPoint = true; //Skip all until no more digit (ex: 4.3 kmh)
                    } else {
                        throw new NumberFormatException("Bad number format");
                    }
                } else {
                    break; //We encountered something that breaks the string continuity
                }

                i++; //If we get to this point we might have found more digits
            }

            // Digits are collected as one long and divided by ten per decimal digit, for example
            // "-4.25" gives 425 / 100 * -1 = -4.25.
            return (double) IntPart / (double) Divider * (Negative ? -1 : 1);
        }

        private long ParseLong(String S) {
            return ParseLong(S, 0);
        }

        private long ParseLong(String S, int Start) {
            if (Start < 0)
                throw new IllegalArgumentException("Negative Start index");

            long Val = 0;
            int Len = S.length();
            boolean Negative = false;

            int i = Start;
            while (i < Len) {
                char C = S.charAt(i);

                if (IsDigit(C)) {
                    Val *= 10;
                    Val += (C - '0');
                } else if (i == Start) //First character can break continuity
                {
                    if (C == '-') {
                        Negative = true; //Skip all until no more digits
                    } else {
                        throw new NumberFormatException("Bad number format");
                    }
                } else {
                    break; //We encountered something that breaks the string continuity
                }

                i++; //If we get to this point we might have found more digits
            }

            return Val * (Negative ? -1 : 1);
        }

        private final boolean IsDigit(char C) {
            boolean IsDigitChar = false;

            switch (C) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    IsDigitChar = true;
                    break;
            }

            return IsDigitChar;
        }
    }
}
