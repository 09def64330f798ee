package com.ixderia.gsyncloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Downloads event lists and files from an Amazon S3 bucket and counts stored objects.
 */
public class AwsConnector {
	/**
	 * These fields are static, so each new AwsConnector replaces the client, pool, region and
	 * bucket for every instance.
	 */
	private static AmazonS3 s3;
	private static String g_poolid;
	private static Regions g_regions;
	private static String g_bucket;
	private static TransferUtility transferUtility;
	/**
	 * One cell per 5 minute slot of a day, 24 x 12 = 288. It holds -3 before the request, the
	 * transfer id while pending, -1 when completed and -2 when failed.
	 */
	private int[][] time = new int[24][12];
	private int download_percent;

	/***
	 * Stores the connection settings and initializes the S3 client.
	 * @param context
	 * @param poolid
	 * @param regions
	 * @param bucket
	 */
	public AwsConnector(Context context, String poolid, Regions regions, String bucket)
	{
		g_poolid = poolid;
		g_regions = regions;
		g_bucket = bucket;
		initializeAwsS3(context);
	}

	/***
	 * Creates the S3 client and transfer utility from the Cognito identity pool.
	 * @param context
	 */
	public static void initializeAwsS3(Context context) {
		// Reads the static pool id and region, so it must run after the constructor has set them.
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				context,
				g_poolid, // Identity Pool ID
				g_regions // Region
		);

		s3 = new AmazonS3Client(credentialsProvider);

		transferUtility = new TransferUtility(s3, context);
	}

	/***
	 * Starts downloading the event file of every 5 minute slot of the given day.
	 * @param serial specifies serial number
	 * @param year specifies year
	 * @param month specifies month
	 * @param day specifies day
	 */
	public void get_event_list(String serial, int year, int month, int day) {
		download_percent = 0;
		for(int hour=0; hour<24; hour++) {
			for(int min=0; min<12; min++) {
				time[hour][min] = -3;
				String remoteFilePathTemp = null;
				String localFilePathTemp = null;
				// Month and day are zero padded, e.g. serial "/2021/03/07/".
				if(month < 10) {
					if(day < 10) {
						remoteFilePathTemp = serial+"/"+year+"/0"+month+"/0"+day+"/";
					} else {
						remoteFilePathTemp = serial+"/"+year+"/0"+month+"/"+day+"/";
					}
				} else {
					if(day < 10) {
						remoteFilePathTemp = serial+"/"+year+"/"+month+"/0"+day+"/";
					} else {
						remoteFilePathTemp = serial+"/"+year+"/"+month+"/"+day+"/";
					}
				}

				// The slot index times 5 gives the minute. For example, hour 9 slot 3 gives
				// "0915event.txt". The local name has no serial or date, so a later request for
				// another day reuses the same files.
				int min_val = min*5;
				if(hour < 10)
				{
					remoteFilePathTemp += "0"+hour;
					localFilePathTemp = "0"+hour;
				}
				else
				{
					remoteFilePathTemp += hour;
					localFilePathTemp = hour+"";
				}

				if(min_val < 10)
				{
					remoteFilePathTemp += ("0"+min_val);
					localFilePathTemp += ("0"+min_val);
				}
				else
				{
					remoteFilePathTemp += min_val;
					localFilePathTemp += min_val;
				}
				remoteFilePathTemp += "event.txt";
				localFilePathTemp += "event.txt";

				File file = new File(Define.AWS_GET_PATH + localFilePathTemp);
				TransferObserver observer = transferUtility.download(g_bucket, remoteFilePathTemp, file, transferlistener);
				// The listener finds a slot by this id, so completion is counted only once the
				// cell holds it.
				time[hour][min] = observer.getId();
			}
		}
	}

	/***
	 * Percentage of finished event list downloads.
	 * @return
	 */
	public int get_progress_val() {
		// Counts finished transfers, both completed and failed. For example, 144 of 288 gives 50.
		// The result is capped at 100.
		int percent = (download_percent * 100) / (24*12);
		if(percent <= 100)
			return percent;
		else
			return 100;
	}

	private ArrayList<String> result = new ArrayList<String>();

	/***
	 * Marks each finished event list download as completed (-1) or failed (-2).
	 */
	private TransferListener transferlistener = new TransferListener() {
		@Override
		public void onStateChanged(int id, TransferState state) {
			// Only COMPLETED and FAILED advance progress. A cancelled or waiting transfer leaves
			// its cell holding the id.
			if (state != TransferState.IN_PROGRESS) {
				if (state == TransferState.COMPLETED) {
					for(int hour=0; hour<24; hour++) {
						for (int min = 0; min < 12; min++) {
							if (time[hour][min] == id) {
								time[hour][min] = -1;
								download_percent++;
							}
						}
					}
				} else if (state == TransferState.FAILED) {
					for(int hour=0; hour<24; hour++) {
						for (int min = 0; min < 12; min++) {
							if (time[hour][min] == id) {
								time[hour][min] = -2;
								download_percent++;
							}
						}
					}
				} else if (state == TransferState.CANCELED) {
				} else if (state == TransferState.WAITING_FOR_NETWORK) {
				} else {
				}
			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent,
		                              long bytesTotal) {
		}

		@Override
		public void onError(int id, Exception ex) {
		}

	};

	/***
	 * Reads the lines between [EVENT] and [GPS] from every downloaded event file
	 * and deletes the file afterwards.
	 * @return
	 */
	public ArrayList<String> getResult()
	{
		// Always returns the same list instance, so clearing it here also empties any list
		// returned by an earlier call.
		result.clear();
		for(int hour=0; hour<24; hour++) {
			for (int min = 0; min < 12; min++) {
				String localFilePathTemp = null;
				// Only completed slots are read; failed and pending slots are skipped.
				if (time[hour][min] == -1) {
					int min_val = min * 5;
					if (hour < 10) {
						localFilePathTemp = "0" + hour;
					} else {
						localFilePathTemp = hour + "";
					}

					if (min_val < 10) {
						localFilePathTemp += ("0" + min_val);
					} else {
						localFilePathTemp += min_val;
					}
					localFilePathTemp += "event.txt";

					File file = new File(Define.AWS_GET_PATH + localFilePathTemp);
					try {
						Scanner scanner = new Scanner(file);
						while (scanner.hasNextLine()) {
							String line = scanner.nextLine();
							// Collects the lines after an [EVENT] header up to [GPS], ignoring
							// case. A file without [EVENT] adds nothing.
							if ("[EVENT]".equalsIgnoreCase(line)) {
								while (scanner.hasNextLine()) {
									line = scanner.nextLine();
									if ("[GPS]".equalsIgnoreCase(line)) {
										break;
									}
									result.add(line);
								}
								break;
							}
						}
						scanner.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// The file is deleted after one read, but the cell stays -1, so a second call
					// finds no file for that slot.
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		return result;
	}

	/***
	 * Downloads a single file of the given day; the remote name is the file name without its first 8 characters.
	 * @param serial
	 * @param year
	 * @param month
	 * @param day
	 * @param filename
	 */
	public void download_file(String serial, int year, int month, int day, String filename) {
		download_percent = 0;
		// A filename shorter than 8 characters throws StringIndexOutOfBoundsException. A 12
		// character name keeps its last 4.
		String remoteFileName = filename.substring(8);
		String remoteFilePath = null;
		File file = null;
		if(month < 10) {
			if(day < 10) {
				remoteFilePath = serial+"/"+year+"/0"+month+"/0"+day+"/"+remoteFileName;
				file = new File(Define.AWS_GET_PATH + filename);
			} else {
				remoteFilePath = serial+"/"+year+"/0"+month+"/"+day+"/"+remoteFileName;
				file = new File(Define.AWS_GET_PATH + filename);
			}
		} else {
			if(day < 10) {
				remoteFilePath = serial+"/"+year+"/"+month+"/0"+day+"/"+remoteFileName;
				file = new File(Define.AWS_GET_PATH + filename);
			} else {
				remoteFilePath = serial+"/"+year+"/"+month+"/"+day+"/"+remoteFileName;
				file = new File(Define.AWS_GET_PATH + filename);
			}
		}
		File mydir = new File(Define.AWS_GET_PATH);
		// The local directory must exist before the transfer writes into it.
		if(!mydir.exists()) {
			mydir.mkdirs();
		}
		transferUtility.download(g_bucket, remoteFilePath, file, transferlistener_file);
	}

	/***
	 * @return download progress of the single file: 0-100, or -1 on failure
	 */
	public int get_progress_val_file() {
		// Uses the same counter as get_progress_val, so only one kind of download can be tracked
		// at a time.
		return download_percent;
	}

	/***
	 * Tracks the progress of a single file download.
	 */
	private TransferListener transferlistener_file = new TransferListener() {
		@Override
		public void onStateChanged(int id, TransferState state) {
			if (state != TransferState.IN_PROGRESS) {
				if (state == TransferState.COMPLETED) {
					download_percent = 100;
				} else if (state == TransferState.FAILED) {
					download_percent = -1;
				} else if (state == TransferState.CANCELED) {
				} else if (state == TransferState.WAITING_FOR_NETWORK) {
				} else {
				}
			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent,
		                              long bytesTotal) {
			// Guards against division by zero while the total size is still unknown.
			if (bytesCurrent > 0 && bytesTotal > 0) {
				download_percent = (int) (bytesCurrent * 100 / bytesTotal);
			} else {
				download_percent = 0;
			}
		}

		@Override
		public void onError(int id, Exception ex) {

		}

	};

	/***
	 *
	 * @param serial is the serial number
	 * @param year is the year
	 * @param month is the month
	 * @param day is the day
	 * @param handle receives the object count in arg1
	 * @return
	 *
	 * Counts the objects of the given day on a background thread and posts the count, or -1 when
	 * the listing fails, to the handler.
	 */
	public int get_event_count(String serial, int year, int month, int day, Handler handle) {
		class NewRunnable implements Runnable {
			int val;
			String serial;
			int year;
			int month;
			int day;
			Handler handle;

			NewRunnable(String serial, int year, int month, int day, Handler handle) {
				this.serial = serial;
				this.year = year;
				this.month = month;
				this.day = day;
				this.handle = handle;
			}

			public void run() {
				String remoteFilePath = null;
				if(month < 10) {
					if(day < 10) {
						remoteFilePath = serial+"/"+year+"/0"+month+"/0"+day+"";
					} else {
						remoteFilePath = serial+"/"+year+"/0"+month+"/"+day+"";
					}
				} else {
					if(day < 10) {
						remoteFilePath = serial+"/"+year+"/"+month+"/0"+day+"";
					} else {
						remoteFilePath = serial+"/"+year+"/"+month+"/"+day+"";
					}
				}

				// With delimiter "jpg", keys containing "jpg" after the prefix are grouped as
				// common prefixes and not counted. Only the first page of the listing, at most
				// 1000 keys, is counted.
				final ListObjectsRequest listObjectsRequest =
						new ListObjectsRequest()
						.withBucketName(g_bucket)
						.withPrefix(remoteFilePath)
						.withDelimiter("jpg");
				// Offline or refused by the service, the count is -1.
				try {
					final ObjectListing objectListing = s3.listObjects(listObjectsRequest);
					val = objectListing.getObjectSummaries().size();
				} catch (AmazonClientException e) {
					val = -1;
				}
				Message msg = this.handle.obtainMessage();
				msg.arg1 = val;
				this.handle.sendMessage(msg);
			}
		}
		NewRunnable obj = new NewRunnable(serial, year, month, day, handle);
		Thread run = new Thread(obj);
		// The S3 call runs off the calling thread. The return value is always 0, and the real
		// count arrives in arg1 of the handler message.
		run.start();
		return 0;
	}
}
