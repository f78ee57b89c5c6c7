/*
 * Learns the speed-to-RPM ratio of each gear while driving and reports the learned gear the car is
 * in, or 0. Each speed and RPM pair is smoothed by a moving average, then matched against learned
 * ratios kept in ascending order, so a ratio's list position gives the gear number. Readings that
 * match no gear train a candidate, which joins the list after enough sightings.
 */
package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;
import java.util.ArrayList;

//Gets speed (PID 0x01, 0x0D), RPM (0x01, 0x0C) 
//Sends guessed gear or 0

public class CustomPID_GearIndicator extends CustomPIDHandler
{
    private static int CANDIDATE_GEAR_THRESHOLD = 50; //Number of points where candidate gear ratio is within tolerance, needed to add it to gears.
    ArrayList<GearRatio> Gears = new ArrayList<GearRatio>();
    GearRatio CandidateGear = new GearRatio(0);
    MovingAverage RatioEMA = new MovingAverage();
    boolean NewSpeed = false, NewRMP = false;
    float CurrSpeed = 0, CurrRPM = 0;
    int GearCount = 0;

    public CustomPID_GearIndicator(int CustomPID, int GearCount)
    {
        super(CustomPID, false);
        // The list may hold one more ratio than the given count before the least-seen one is
        // evicted.
        this.GearCount = GearCount+1;
    }

    @Override
    public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2)
    {
        // Every Id other than the speed PID is taken as RPM. A gear is computed only once both
        // values have arrived.
        if (Id == PIDCommandFactory.SPEED_PID) { NewSpeed = true; CurrSpeed = Val1; }
        else            { NewRMP = true;   CurrRPM = Val1;   }
        if (NewSpeed && NewRMP) CalcGearAndSignal();
    }

    private void CalcGearAndSignal()
    {
        int CurrentGear = -1;
        // At speed 0.5 or below the flags stay set, so while stopped every incoming value emits 0
        // at once.
        if (CurrSpeed > 0.5)
        {
            // Example: 50 at 2000 RPM gives 0.025, and a gear learned at 0.025 accepts values from
            // 0.0205 to 0.0295.
            RatioEMA.AddValue(CurrSpeed/CurrRPM);
            NewSpeed = false;
            NewRMP = false;
            // Nothing is emitted until the average holds more than 10 pairs. Because the average
            // is cleared after a match, the next gear report needs another 11 pairs.
            if (!RatioEMA.IsValid()) return;
            //Find current gear:
            GearRatio GR;
            int Cnt = Gears.size();
            for (int i = 0; i < Cnt; i++)
            {
                 GR = Gears.get(i);
                 if (GR != null)
                 {
                     if (GR.IsInGear(RatioEMA.Average))
                     {
                         GR.AddValue(RatioEMA.Average);
                         CurrentGear = i+1;
                         RatioEMA.Clear();
                         break;
                     }
                 }
            }
            //If we're not in an established gear, check the candidate gear
            if (CurrentGear == -1)
            {
                // A reading out of tolerance restarts the candidate at that ratio with a count of
                // 0. The candidate therefore reaches the threshold only after 50 matching readings
                // in a row.
                if (CandidateGear.IsInGear(RatioEMA.Average))
                    CandidateGear.AddValue(RatioEMA.Average);
                else
                    CandidateGear.SetRatio(RatioEMA.Average);

                if (CandidateGear.Cnt >= CANDIDATE_GEAR_THRESHOLD)
                {
                    Cnt = Gears.size();
                    if (Cnt == 0)
                        Gears.add(new GearRatio(CandidateGear));
                    else
                    {
                        boolean Added = false;
                        int LeastIdx = -1;
                        long LeastCnt = Long.MAX_VALUE; //Max positive value for long
                        for (int i = 0; i < Cnt; i++)
                        {
                            GR = Gears.get(i);
                            if (GR != null)
                            {
                                // Inserting before the first larger ratio keeps the list
                                // ascending. Advancing i makes LeastIdx for GR match its shifted
                                // position.
                                if (!Added && GR.Ratio > CandidateGear.Ratio)
                                {
                                    Gears.add(i, new GearRatio(CandidateGear));
                                    CandidateGear.Reset();
                                    CurrentGear = i;
                                    Cnt++;
                                    i++; //Account for increase in count
                                    Added = true;
                                }
                                if (GR.Cnt < LeastCnt)
                                {
                                    LeastCnt = GR.Cnt;
                                    LeastIdx = i;
                                }
                            }
                        }
                        // The scan never checks the new entry, so the new entry is never the one
                        // evicted.
                        if (Gears.size() > GearCount)
                            Gears.remove(LeastIdx); //Remove the gear made least number of sightings
                        if (!Added)
                        {
                            Gears.add(new GearRatio(CandidateGear));
                            CandidateGear.Reset();
                            CurrentGear = Gears.size();
                        }
                    }
                }
            }

        }
        // This covers -1, meaning there was no match or the car was not moving.
        if (CurrentGear <= 0) CurrentGear = 0; //Let's set neutral when we don't know.
        SignalValueChange(CurrentGear, 0);
    }
}
