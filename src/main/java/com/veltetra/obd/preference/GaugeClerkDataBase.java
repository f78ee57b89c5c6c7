package com.veltetra.obd.preference;

import com.CydaLin.pid.PIDCommandFactory;
import com.veltetra.general.interfaces.IPreferenceService;
import com.veltetra.general.interfaces.IPreferenceSubscriber;
import com.veltetra.general.interfaces.ISimplePreferenceSerializable;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Properties and services shared by all problem domains
 * which handles some DisplayItem collection in the application.
 * This class is suited to deal with multi-page structure
 * which is implemented by some ArrayList container and 
 * managed thread safely. 
 *   
 */
public abstract class GaugeClerkDataBase implements
		ISimplePreferenceSerializable, IPreferenceSubscriber {
	private final static String ACTIVE_PAGE_TAG = "ACTIVEPAGE";
	private final static String GAUGE_PAGE_CNT_TAG = "GAUGEPAGECNT";
	private final static String ITEM_SET_COUNT_TAG = "ITEMSETCNT";
	private final static String MAX_CHILD_PER_PAGE_TAG = "MAXCHILDPERPAGE";

        /** DataSet identifier which is used as the prefix
         * of the preference keys. **/
	private String DataSetName = null;
        /** notify subscriber of the change. **/
	protected PreferenseMemberObservable Subscribers =
                new PreferenseMemberObservable();

        /** a lock to access all members except PreferenceService.
         * the scope of the lock is SaveState/RestoreState. **/
	protected final ReentrantReadWriteLock ItemSetsRentrantLock =
                new ReentrantReadWriteLock();
	protected final Lock ItemSetReadLock = ItemSetsRentrantLock.readLock();
	protected final Lock ItemSetWriteLock = ItemSetsRentrantLock.writeLock();

        /** collection of DisplayItem, which are treated by page.**/
	protected ArrayList<ItemSet> ItemSets = new ArrayList<ItemSet>();

        /** Next ItemSet Id which is intended to generate unique
         * set Ids.  **/
	protected int NextSetId = 0;

        /** page index to display. **/
	volatile protected int ActivePage_ = -1;

        /** max display item count par page. **/
	protected int MaxChildCntPerPage = -1;

        /** last width of a display item. **/
	protected int LastChildWidth = 0;

        /** last height of a display item. **/
	protected int LastChildHeight = 0;

        /**
         * this constructor get a clone of datasetbase obj.
         * 
         * @param Src source datasetbase.
         **/
	public GaugeClerkDataBase(GaugeClerkDataBase Src) {
                OBDPreference.Instance().RegisterSubscriber(this);
                
                for (ItemSet DI : Src.ItemSets) {
                        ItemSets.add(new ItemSet(DI));
                }
                DataSetName = Src.DataSetName;
                NextSetId = Src.NextSetId;
                ActivePage_ = Src.ActivePage_;
                MaxChildCntPerPage = Src.MaxChildCntPerPage;
                LastChildWidth = Src.LastChildWidth;
                LastChildHeight = Src.LastChildHeight;
        }

        /**
         * this constructor gets a dataset name.
         * 
         * @param Name DataSet type name.
         **/
	GaugeClerkDataBase(String Name) {
		DataSetName = Name;
                OBDPreference.Instance().RegisterSubscriber(this);
	}

        /**
         * this method should be called in problem domain class destructor.
         **/
	public void Destroy() {
		OBDPreference.Instance().UnRegisterSubscriber(this);
		Subscribers.unregisterAll();
		Subscribers = null;
		ItemSets.clear();
		ItemSets = null;
		DataSetName = null;
	}

        @Override
        public void RegisterSubscriber(IPreferenceService Subscriber) {
		Subscribers.registerObserver(Subscriber);
        }

        @Override
	public void UnRegisterSubscriber(IPreferenceService Subscriber) {
		Subscribers.unregisterObserver(Subscriber);
	}

        @Override
	public void SaveState(PreferenceHelper Helper) {
		ItemSetReadLock.lock();
		try {
			// Written under the read lock, so it cannot interleave with RestoreState, which holds
			// the write lock.
			Helper.PutInt(GetDataFieldName(ACTIVE_PAGE_TAG), GetActivePage());
			Helper.PutInt(GetDataFieldName(MAX_CHILD_PER_PAGE_TAG),
					MaxChildCntPerPage);
			
			// A null list is written as a page count of zero, but the loop below still
			// dereferences ItemSets, so SaveState must run before Destroy.
			Helper.PutInt(
					GetDataFieldName(GAUGE_PAGE_CNT_TAG),
					(ItemSets != null) ? ItemSets.size() : 0);
			
			for (int i = 0; i < ItemSets.size(); i++) {
				ItemSet Set = ItemSets.get(i);
				String TagBase = GetPageTag(i);
				if (Set.Items != null) {
					// j counts only the stored items, so item keys stay dense (ITEM0, ITEM1, ...)
					// even when items are skipped; RestoreState reads them back by this index.
					int j = 0;
					for (int k = 0; k < Set.Items.length; k++) {
						DisplayItem Tmp = Set.Items[k];
						// Items whose PosIx is negative or above MaxChildCntPerPage are left out,
						// and the count written below excludes them.
						if (Tmp.PosIx < 0
								|| Tmp.PosIx > MaxChildCntPerPage) {
							continue;
						}
						Helper.PutString(
								GetDataFieldName(TagBase + GetItemTag(j)),
								Tmp.GetValues());
						j++;
					}
					// Example: three items with one skipped gives ITEM0, ITEM1 and an ITEMSETCNT
					// of 2.
					Helper.PutInt(
							GetDataFieldName(TagBase + ITEM_SET_COUNT_TAG), j);
				} else {
					Helper.PutInt(
							GetDataFieldName(TagBase + ITEM_SET_COUNT_TAG), 0);
				}
			}
		} finally {
			ItemSetReadLock.unlock();
		}
	}

        @Override
	public void RestoreState(PreferenceHelper Helper) {
		int i, j, k;

		ItemSetWriteLock.lock();
		try {
			// Must be read before the pages, because it caps each page's item count and filters
			// positions.
			MaxChildCntPerPage = Helper.GetInt(
					GetDataFieldName(MAX_CHILD_PER_PAGE_TAG), -1);

			int PageCount = Helper.GetInt(
					GetDataFieldName(GAUGE_PAGE_CNT_TAG), 0);
			DisplayItem Tmp[];
			PIDCommandFactory Factory = PIDCommandFactory.Instance();

			// Set ids are renumbered from zero in page order, so ids from before the restore are
			// not kept.
			ItemSets.clear();
			NextSetId = 0;
			for (i = 0; i < PageCount; i++) {
				ItemSet Set = new ItemSet();
				Set.Id = NextSetId++;
				ItemSets.add(Set);
				String TagBase = GetPageTag(i);

				int SetItemCount = Helper.GetInt(
						GetDataFieldName(TagBase + ITEM_SET_COUNT_TAG), 0);
				// The per-page limit applies only once it is set; it starts at -1.
				if (MaxChildCntPerPage != -1)
					SetItemCount = Math.min(SetItemCount, MaxChildCntPerPage);
				// Sized for the upper bound; entries skipped below leave trailing slots unused, so
				// k may end below SetItemCount.
				Tmp = new DisplayItem[SetItemCount];
				for (j = k = 0; j < SetItemCount; j++) {
                                        DisplayItem TmpItem = new DisplayItem();
					{
                                                {
                                                        String Tmp2 = Helper.GetString(
								GetDataFieldName(TagBase
										+ GetItemTag(j)), null);
						
                                                        // A missing key skips the entry, and the next key is
                                                        // read by the next j; items are not shifted down.
                                                        if (Tmp2 == null) {
								continue;
                                                        }
                                                }
                                                {
                                                        String Tmp2 = Helper.GetString(
								GetDataFieldName(TagBase
										+ GetItemTag(j)), null);
						
                                                        TmpItem.InitFrom(Tmp2);
                                                }
                                                {
                                                        // Restore rejects PosIx equal to MaxChildCntPerPage,
                                                        // while SaveState still writes such an item.
                                                        if (TmpItem.PosIx >= 
						    MaxChildCntPerPage) {
								continue;
                                                        }
                                                }
                                                {
                                                        // Items whose Mode and PID give no command from the
                                                        // factory are dropped.
                                                        if (Factory.GetCommand(
									TmpItem.Mode, 
                                                                TmpItem.PID) == null) {
								continue;
                                                        }
                                                }
                                        }
					Tmp[k++] = TmpItem;
				}
				
				// Trimmed copy so that Set.Items holds exactly the k accepted items with no null
				// slots.
				Set.Items = new DisplayItem[k];
				for (j = 0; j < k; j++) {
					Set.Items[j] = Tmp[j];
				}
			}
			// Called after the pages are rebuilt, because SetActivePage checks the index against
			// ItemSets.
			SetActivePage(Helper.GetInt(GetDataFieldName(ACTIVE_PAGE_TAG), -1));
		} finally {
			ItemSetWriteLock.unlock();
		}
	}

        /**
         * getter of ActivePage.
         * @return ActivePage.
         **/
	public int GetActivePage() {
		return ActivePage_;
	}

        /**
         * setter of ActivePage.
         *
         * @param Idx index of page.
         **/
	public void SetActivePage(int Idx) {
		// -1 or an empty list leaves ActivePage_ as it was, so ResetActivePage is the only way to
		// clear it.
		if (Idx != -1 && ItemSets.size() > 0) {
			// throws if Idx is out of range
			ItemSets.get(Idx);
			ActivePage_ = Idx;
		}
	}

        /**
         * reset active page when activepage registered by SetActivePage
         * has no longer existed.
         **/
	protected void ResetActivePage() {
		ActivePage_ = -1;
	}

	// internal utility
	private String GetDataFieldName(String Name) {
		// Every key carries the DataSetName prefix, so data sets with different names keep apart
		// in the same store.
		return DataSetName + Name;
	}

	private String GetPageTag(int Idx) {
		return "PAGE" + Idx;
	}

	private String GetItemTag(int Idx) {
		return "ITEM" + Idx;
	}
}
