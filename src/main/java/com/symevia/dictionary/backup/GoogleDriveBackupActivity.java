/*
 * Backs up the local database file "other_new" to Google Drive and restores it from a Drive file
 * the user picks, using the Drive Android API through a GoogleApiClient. The client is built once,
 * connected in onCreate and onResume, and disconnected in onStop. The connected flag follows
 * onConnected, onConnectionSuspended and onStop. The export button runs uploadBackup, which copies
 * the database into new Drive contents and opens Drive's create-file screen under request code 1.
 * The import button runs openDrivePicker, which opens Drive's file picker under request code 3.
 * onActivityResult reports the backup result for code 1, and for code 3 it opens the picked file
 * and streams it into restoreDatabase while a shared ProgressDialog is showing.
 */
package com.symevia.dictionary.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveApi.DriveContentsResult;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.ontouch.dictionary.premium.R;
import com.symevia.dictionary.BaseActivity;
import com.symevia.dictionary.utils.ShortGreenToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GoogleDriveBackupActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Built lazily by connectToDrive and reused after that; the upload and picker methods check it
	 * for null before calling Drive.
	 */
	private GoogleApiClient driveClient;

    private Context appContext;
	
	private Button exportButton, importButton;
	
	/**
	 * Set by onConnected and cleared by onConnectionSuspended and onStop; the buttons read it to
	 * decide whether to touch Drive at all.
	 */
	private boolean connected = false;

	/**
	 * Created in onCreate; restoreDatabase and the open-file callback dismiss it, so both rely on
	 * onCreate having run.
	 */
	ProgressDialog progressDialog = null;
    
    
    // Replaces the local database with the contents of the given stream
    private void restoreDatabase(InputStream source){
    	// Example: for a database at .../databases/other_new the copy goes to
    	// .../databases/other_new.restore.
    	String backupDBPath = appContext.getDatabasePath("other_new").getPath() + ".restore";
        // The restore writes to a file beside the live database, which takes its place only once
        // the copy is complete; a copy that stops partway leaves the database as it was.
        OutputStream dest = null;
        byte[] buffer;
        try {
	        dest = new FileOutputStream(backupDBPath);
	        buffer = new byte[1024];
	        int length;
	        // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
	        // would end it too.
	        while ((length = source.read(buffer)) > 0){
	            dest.write(buffer, 0, length);
        	}
	        dest.flush();
	        // A false return from delete is not treated as an error by itself; only a failed
	        // rename is.
	        if(appContext.getDatabasePath("other_new").delete())
	    	   Log.i("drive-ontouch", "Database deleted successfully");
	        // A failed rename goes to the catch block, which dismisses the dialog, shows the error
	        // toast and leaves the .restore file on disk.
	        if (!new File(backupDBPath).renameTo(appContext.getDatabasePath("other_new")))
	            throw new IOException("Unable to replace the database");
	        progressDialog.dismiss();
	        new ShortGreenToast(appContext, "Database has been restored successfully").show();
        }
        catch (IOException e) {
        	progressDialog.dismiss();
        	new ShortGreenToast(appContext, "Error occurred while restoring the database").show();
        	e.printStackTrace();
        }
        finally {
            // The stream is closed here, so the caller must not read from it after restoreDatabase
            // returns.
            if (source != null) {
                try {
                	source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }                                
            }
            if (dest != null) {
                try {
                	dest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }                                
            }
        }
	}
    // To connect with the Google Drive API
    private void connectToDrive() {
    	// The client is built only once per activity instance; later calls only reconnect it,
    	// which covers returning after onStop disconnected it.
    	if (driveClient == null) {
        	driveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();          
    	}
        driveClient.connect();
    }
    
    private void openDrivePicker(){
    	if (driveClient == null) {
    		new ShortGreenToast(appContext, "You are not to Google Drive").show();
        } else {
        // Folders are listed so the user can browse, and files of type application/x-sqlite3, the
        // type uploadBackup gives its backups, can be chosen.
        String[] mimeType = new String[]{DriveFolder.MIME_TYPE, "application/x-sqlite3"};
        IntentSender intentSender = Drive.DriveApi
                    .newOpenFileActivityBuilder()
                    .setMimeType(mimeType)
                    .build(driveClient);
            try {
                // Request code 3 sends the picker result to the restore case of onActivityResult.
                startIntentSenderForResult(
                        intentSender, 3, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i("drive-ontouch", "Unable to send intent", e);
            }
        }
    }
    
    // For creating backup files
    private void uploadBackup(){
    	if (driveClient == null) {
    		new ShortGreenToast(appContext, "You are not to Google Drive").show();
        } else {
        Log.i("drive-ontouch", "Creating new contents.");
        // Declared final so the asynchronous callback below can read it.
        final File backupFile = getApplicationContext().getDatabasePath("other_new");
        // newDriveContents completes asynchronously; the copy and the create-file screen both run
        // in the callback.
        Drive.DriveApi.newDriveContents(driveClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

                    @Override
                    public void onResult(DriveContentsResult result) {
                        // If the operation was not successful, we cannot do anything
                        // and must fail.
                        if (!result.getStatus().isSuccess()) {
                            Log.i("drive-ontouch", "Failed to create new contents.");
                            return;
                        }
                        // Otherwise, we can write our data to the new contents.
                        Log.i("drive-ontouch", "New contents created.");
                        // Get an output stream for the contents.
                        OutputStream outputStream = result.getDriveContents().getOutputStream();
                        // Copy the database file into it.
                        try {
                            InputStream myInput = new FileInputStream(backupFile);
                            byte buffer[] = new byte[1024 * 4];
                            int data;
                            // The database is copied in 4 KB chunks; the last chunk writes only
                            // the bytes actually read.
                            while ((data = myInput.read(buffer, 0, buffer.length)) > 0) {
                                outputStream.write(buffer, 0, data);
                            }
                            myInput.close();
                        } catch (IOException e1) {
                            Log.i("drive-ontouch", "Unable to write file contents.");
                            // Without the whole database there is nothing to save.
                            new ShortGreenToast(appContext, "Some problem occurred, try again later").show();
                            return;
                        }
                        // Create the initial metadata - MIME type and title.
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                .setMimeType("application/x-sqlite3").setTitle("onTouch db Backup").build();
                        // Create an intent for the file chooser, and start it.
                        IntentSender intentSender = Drive.DriveApi
                                .newCreateFileActivityBuilder()
                                .setInitialMetadata(metadataChangeSet)
                                .setInitialDriveContents(result.getDriveContents())
                                .build(driveClient);
                        try {
                            // Request code 1 sends the create-file result to the backup case of
                            // onActivityResult, which reports success or failure.
                            startIntentSenderForResult(
                                    intentSender, 1, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("drive-ontouch", "Failed to launch file chooser.");
                        }
                    }
                });
        }
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("drive-ontouch", "API client connected.");
        connected = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called whenever the API client fails to connect.
        Log.i("drive-ontouch", "GoogleApiClient connection failed: " + result.toString());
        // Without a resolution, the user only sees the platform's error dialog and the client
        // stays disconnected.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
            return;
        }
        // The failure has a resolution. Resolve it.
        try {
            // Request code 2 has no case in onActivityResult, so after the user resolves the
            // problem the client connects again only through onResume calling connectToDrive.
            result.startResolutionForResult(this, 2);
        } catch (IntentSender.SendIntentException e) {
            Log.e("drive-ontouch", "Exception while starting resolution activity", e);
        }
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
    	// Clearing the flag makes both buttons refuse Drive work until onConnected runs again.
    	connected = false;
        Log.i("drive-ontouch", "GoogleApiClient connection suspended");
    }
	
    // Operations on the file chooser intents
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
        switch (requestCode) {
            case 1:
                // Called after a file is saved to Drive.
                if (resultCode == RESULT_OK) {
                    new ShortGreenToast(appContext, "Backup was successful").show();
                }
                else if (resultCode != RESULT_CANCELED) {
                	new ShortGreenToast(this, "Some problem occurred, try again later").show();
                }
                break;
            case 3:
                // Called after a app chooser dialog is shown while opening a Google Drive Contents
                if (resultCode == RESULT_OK) {
                    // The dialog is not cancelable, so it stays up until restoreDatabase or one of
                    // the failure paths below dismisses it.
                    progressDialog.show();
                    // The picked file's DriveId comes back as an extra in the result intent.
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                    try {
                        DriveFile driveFile = Drive.DriveApi.getFile(driveClient, driveId);
                        driveFile.open(driveClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(
                                new ResultCallback<DriveContentsResult>() {
                                    @Override
                                    public void onResult(DriveContentsResult result) {
                                        if(result == null || !result.getStatus().isSuccess()) {
                                            progressDialog.dismiss();
                                            return;
                                        }
                                        DriveContents contents = result.getDriveContents();
                                        InputStream inputStream = contents.getInputStream();
                                        restoreDatabase(inputStream);
                                        // The contents are discarded only after restoreDatabase
                                        // has copied and closed the stream, because the file was
                                        // opened read-only and nothing is written back.
                                        contents.discard(driveClient);
                                    }
                                });
                    }catch (Exception e){
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                break;
            // Request code 2 from connection resolution, and any other code, ends here and is
            // ignored.
            default:
                break;
        }
    }

	// onCreate loads the layout and makes the necessary initializations.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_drive);
		
		// Initializing variables
		appContext = getApplicationContext();
		// Created before connectToDrive and the button listeners so every callback that shows or
		// dismisses it finds it set.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please wait for a moment...");
		progressDialog.setCancelable(false);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		exportButton = findViewById(R.id.exportDBButton);
		importButton = findViewById(R.id.importDBButton);
		
		// Connecting here and again in onResume does no harm, because connect does nothing while
		// the client is already connected or connecting.
		connectToDrive();
		
		exportButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog is dismissed at once either way; it only blocks input during the
				// check. Drive is used only while the client is connected.
				progressDialog.show();
				if(connected){
					progressDialog.dismiss();
					uploadBackup();
				}else{
					progressDialog.dismiss();
					new ShortGreenToast(appContext, "You are not to Google Drive").show();
					Log.i("drive-ontouch", "There was an error while connecting to the google drive");
				}
			}
			
		});
		
		// Runs the same connection check as export, but leads to the Drive file picker instead of
		// the upload.
		importButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				progressDialog.show();
				if(connected){
					progressDialog.dismiss();
					openDrivePicker();
				}else{
					progressDialog.dismiss();
					new ShortGreenToast(appContext, "You are not to Google Drive").show();
					Log.i("drive-ontouch", "There was an error while connecting to the google drive");
				}
			}
			
		});
	}
	
    @Override
	protected void onResume(){
		super.onResume();
		// Reconnects after onStop has disconnected the client, for example when the user returns
		// from another screen.
		connectToDrive();
	}
	
    @Override
	protected void onStop() {
        if (driveClient != null) {
            driveClient.disconnect();
            // The flag is cleared directly so both buttons refuse Drive work until onConnected
            // runs after the next connect.
            connected = false;
        }
        super.onStop();
    }
}
