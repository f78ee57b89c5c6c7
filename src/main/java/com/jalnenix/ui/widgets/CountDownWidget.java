/*
 * Runs a countdown on a worker thread, playing a sound at each step and calling a listener at the
 * end. StartCountDown stops any running countdown, loads the given sound into the SoundPool and
 * starts a CountDownThread for three steps. StopCountDown and Destroy end the countdown through
 * its Running flag or an interrupt. The playback volume is taken from the music stream once a
 * sound finishes loading.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;

public class CountDownWidget
{
   /**
    * OnCountDownFinished is called on the countdown thread, not on the UI thread.
    */
   public interface OnCountDownTickListener
   {
      public void OnCountDownFinished();
   }

   Context Ctxt = null;
   private CountDownThread T = null;
   private volatile boolean CountDownStartPending = false;

   private SoundPool soundPool = null;
   int SoundId = -1;
   int TickID;
   /**
    * Stays 0, so sounds play silent, until the first load completes and InitSoundPlayer sets it.
    */
   float Volume = 0.0f;

   public CountDownWidget(Context context)
   {
      Ctxt = context;
      SetupSoundPool();
   }

   /**
    * The pool is released before the thread is joined; PlayTick reads the pool into a local and
    * skips playing once it is null. join blocks the caller until run returns.
    */
   public void Destroy()
   {
      try
      {
         ReleaseSoundPool();
      }
      catch(Throwable e)
      {

      }

      Ctxt = null;

      if (T != null)
      {
         try
         {
            T.interrupt();
            T.join();
         }
         catch(InterruptedException e)
         {

         }
         T = null;
      }
   }

   public void StartCountDown(OnCountDownTickListener L, int SoundResId)
   {
      StopCountDown();
      CountDownStartPending = true;

      SoundId = SoundResId;
      // Loading is asynchronous, so ticks play silent until it completes and sets Volume.
      TickID = soundPool.load(Ctxt, SoundId, 1);

      T = new CountDownThread(3, L);

      // If StopCountDown is called from another thread between setting the flag and this check, it
      // clears the flag and the new thread is not started.
      if (CountDownStartPending)
         T.StartCountDown();
      else // Someone called stop before reach this
      {
         StopCountDown();
         PlayStopSound();
      }
   }

   public void StopCountDown()
   {
      CountDownStartPending = false;

      if (T != null)
      {
         T.StopCountDown();
         T = null;
      }
   }

   private void PlayTickSound()
   {
      PlayTick(1.2f, false);
   }

   private void PlayStartSound()
   {
      PlayTick(0.6f, false);
   }

   private void PlayStopSound()
   {
      PlayTick(0.3f, true);
   }

   /**
    * The rates used are 1.2 for the final tick, 0.6 for each step before it, and 0.3 for a stop,
    * with other streams paused first.
    */
   private void PlayTick(float Rate, boolean SilenceOthers)
   {
      // The pool is null once Destroy has released it, while the thread may still be running.
      SoundPool P = soundPool;
      if (P == null)
         return;
      if (SilenceOthers)
         P.autoPause();
      P.play(TickID, Volume, Volume, 1, 0, Rate);
   }

   // Initialize the sound system.
   private void SetupSoundPool()
   {
      soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
      {
         @Override
         public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
         {
            InitSoundPlayer();
         }
      });
   }

   private void InitSoundPlayer()
   {
      AudioManager audioManager = (AudioManager)Ctxt.getSystemService(Context.AUDIO_SERVICE);
      float actualVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float maxVolume = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Ratio of the current to the maximum music volume, e.g. 5 of 15 gives about 0.33.
      Volume = actualVolume / maxVolume;
   }

   private void ReleaseSoundPool()
   {
      if (soundPool != null)
      {
         soundPool.setOnLoadCompleteListener(null);
         soundPool.release();
         soundPool = null;
      }
   }


   class CountDownThread extends Thread
   {
      private OnCountDownTickListener Listener = null;

      int Cnt = 0;
      volatile boolean Running = false;

      public CountDownThread(int Count, OnCountDownTickListener L)
      {
         // Adds one extra step: with Count 3, Cnt starts at 4. Steps 3, 2 and 1 play the start
         // sound, and step 0 plays the tick and calls the listener, about four seconds after the
         // start.
         Cnt = Count + 1;
         Listener = L;
      }

      public void StartCountDown()
      {
         Running = true;
         start();
      }

      public void StopCountDown()
      {
         Running = false;
      }

      @Override
      public void run()
      {
         long Start = SystemClock.uptimeMillis();

         try
         {
            // Polls every 10 ms and counts a step whenever more than 1000 ms have passed since the
            // last one.
            while (Running && Cnt > 0)
            {
               long CurrT = SystemClock.uptimeMillis();
               if (CurrT - Start > 1000)
               {
                  Start = CurrT;
                  Cnt--;

                  if (Cnt == 0)
                  {
                     PlayTickSound();
                     sleep(10); // Allow complete play of sound

                     if (Listener != null)
                        Listener.OnCountDownFinished();
                  }
                  else
                     PlayStartSound();
               }
               sleep(10);
            }

            // Running is false when the countdown was stopped, so the stop sound plays; in both
            // cases the thread sleeps one second so the sound can finish.
            if (!Running)
            {
               PlayStopSound();
               sleep(1000); // Allow play of sound
            }
            else
            {
               sleep(1000); // Allow play of sound
            }
         }
         catch(InterruptedException e)
         {
         }
      }
   }
}
