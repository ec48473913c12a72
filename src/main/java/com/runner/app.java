/*
 * Hosts a WebView page loaded from bundled assets and connects its JavaScript to native Android
 * features. onCreate reads www/config.properties, whose switches turn on optional behaviour: a
 * keep-alive service, debugging, screen-on, a status bar colour and a GPS service. It also sets up
 * the WebView and exposes a Bridge object to the page. External activities and permission dialogs
 * report back through onActivityResult and onRequestPermissionsResult, which read callback names
 * from shared static fields such as Extra, FormReference, Camsucess and the Intent* fields, so
 * callers must fill these before launching. Results travel as JSON through getJSONTargetReturn and
 * aSyncReturn into executeJsOnWebView, which posts a javascript: URL to the WebView's thread.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint for enabling JavaScript and for APIs newer than the minimum SDK; calls such as
 * setStatusBarColor carry their own runtime SDK check.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class app extends Activity {
	/** Barcodes */
	public static String FormReference;
	// JavaScript function called with the scanned barcode text; the REQUEST_CHECK_SETTINGS branch
	// reuses it as the name of the GPS success callback.
	public static String BarcodeFuncSucess;
	// Called with "Operação Cancelada" when reading the barcode result throws; it also serves as
	// the GPS error callback, which receives "-303" when the settings dialog is declined.
	public static String BarcodeFuncError;
	public static String BarcodeFormGUID;

	/** Imagens */
	public static boolean status;
	// Success function name that is sent to the page with image results, both inside CameraImage
	// strings and as the aSyncReturn target function.
	public static String Camsucess;
	// Failure function name for image results; CameraImage receives it and the multi-image picker
	// calls it on cancel.
	public static String Camfail;
	public static String Imagereference;
	// File name relative to the external storage root; three camera result cases build the capture
	// path from it.
	static String nomeImagem = "";

	/** Contexto da Activity principal */
	public static Context contexto;

	/** Variáveis internas úteis */
	public static InputMethodManager imm;
	// Set to true right before a stored bridge call is replayed after the location permission
	// answer.
	public static boolean checkingPermission;
	// Created on the main thread in onCreate.
	public static Handler mHandler;

	public static int GPS_FLAGS;

	/** Referência para a fragment exibida no frame */
	public static Fragment mlUtils;

	/** Referência ao webview principal da Activity */
	public static WebView appView;

	/** Código para ser utilizado na integração com o WAZE */
	public static final int WazeCodeReturn = 1;

	// Target window that executeshowalert always sends its call to.
	public static String currentForm = "{00000000-0000-0000-0000-000000000001}";

	public static String mainForm = "{00000000-0000-0000-0000-000000000000}"; // FormGUIDs
	public static String valor = "";

	// Filled from www/config.properties in onCreate; when the asset can't be read it stays empty,
	// so every getProperty with a default returns that default.
	public static Properties properties;

	// Intents
	public static String IntentFormGuid;
	// Target form, function names and argument arrays for the file and field-image pickers. Result
	// handlers write the chosen path into index 0 of the args array in place, so the caller must
	// create these arrays before launching.
	public static String IntentOnSuccess;
	public static JSONArray IntentOnSuccessArgs;
	public static String IntentOnFail;
	public static JSONArray IntentOnFailArgs;

	// Quality given to FileUtils.compressImage for every image result; it starts at 100.
	public static int imageQuality = 100;

	public static String reqId;

	private UtilsBroadcastReceiver broadcastReceiver;


	static Uri initialURI;

	Intent intent;

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Componentes para a geolocalização.
	 */
	public static final int REQUEST_CHECK_SETTINGS = 1;
	// Non-null only between onServiceConnected and onServiceDisconnected.
	private LocationUpdatesService mService = null;
	// Checked in onStop so that unbindService runs only for a live binding.
	private boolean mBound = false;
	// Mirrors the ServicoGPS property; it gates binding in onStart, unbinding in onStop and the
	// process kill in onDestroy.
	private boolean isGPSServiceEnabled = false;

	// Shared state of the current native request: target window, success and error names, their
	// parameter arrays, and the data used to replay a call after a permission answer. It starts
	// from getDefaultJSONExtra.
	public static JSONObject Extra;
	// Registered with the page as "Bridge"; native code also calls exec on it directly to replay
	// requests after permission or settings results.
	public static Bridge bridge;

	/**
	 * Esta é a principal Activity. Responsável por iniciar a aplicação e implementar o layout principal.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialised first so that the analytics instance below and the dynamic-link lookup in
		// onResume find a configured default app.
		FirebaseApp.initializeApp(this);
		mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);

		// Must be set before getResource is used, which first happens in setContentView below.
		contexto = this;
		properties = new Properties();
		AssetManager assetManager =  contexto.getAssets(); //Localiza arquivos no assets
		// try-with-resources closes the asset stream. On IOException the properties stay empty,
		// which leaves every optional feature off.
		try (InputStream inputStream = assetManager.open("www/config.properties")) { //Localiza arquivo properties no caminho passado
			properties.load(inputStream); //Carrega o arquivo no objeto properties
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (properties.getProperty("ManterEmExecucao", "false").equals("true")) {
			startService(new Intent(this.getBaseContext(), CloseNotification.class)); //Inicia o serviço para manter o app em execução
		}

		// Must run before setContentView, otherwise the framework throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (properties.getProperty("ModoDebug", "false").equals("true")) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Layout and view ids are resolved by name at runtime through getResource, not through the
		// generated R class.
		setContentView(getResource("layout", "main"));
		appView = findViewById(getResource("id", "webview1"));

		// JavaScript alert and confirm are shown as native dialogs that can't be dismissed by
		// tapping outside, so a button must settle the JsResult.
		appView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(contexto).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
				// Returning true tells the WebView the dialog is handled; page script stays
				// blocked until confirm or cancel is called on result.
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(contexto).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK makes the page's confirm() return true; "Cancelar" makes it return
						// false.
						result.confirm();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
				return true;
			}
		});

		appView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		appView.getSettings().setBuiltInZoomControls(true);
		appView.getSettings().setDatabaseEnabled(true);
		appView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		appView.getSettings().setDisplayZoomControls(false);

		// Installing any WebViewClient keeps navigation inside this WebView instead of handing
		// URLs to an external browser.
		appView.setWebViewClient(new WebViewClient() {

		});

		appView.getSettings().setJavaScriptEnabled(true);
		// Scripts in file: pages may not read other file URLs or content from other origins.
		appView.getSettings().setAllowFileAccessFromFileURLs(false);
		appView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		try {
			// Clearing the saved state before super.onCreate drops any saved fragments and view
			// state, so a recreated activity starts fresh.
			if (savedInstanceState != null) {
				savedInstanceState.clear();
			}
			mHandler = new Handler();
		} catch (Exception ignored) {
		}

		super.onCreate(savedInstanceState);

		imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
		bridge = new Bridge();
		// The interface takes effect for the page loaded below, so index.html can use
		// window.Bridge.
		appView.addJavascriptInterface(bridge, "Bridge");
		try {
			// Extra starts with empty callback names and empty parameter arrays; if parsing fails
			// it stays null.
			Extra = new JSONObject(getDefaultJSONExtra());
		} catch (JSONException e) {
			Log.d("MakerMobile", "Erro ao inicializar o JSON\n" + e.getMessage());
		}

		if (properties.getProperty("ManterTelaAtiva", "false").equals("true")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// setStatusBarColor needs Lollipop. Color.parseColor accepts forms such as #RRGGBB and
		// throws IllegalArgumentException on other text.
		if (!properties.getProperty("CorBarraDeStatus", "").equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(properties.getProperty("CorBarraDeStatus")));
		}
		appView.loadUrl("file:///android_asset/www/index.html"); //Inicializa a URL da aplicação

		// Read in onStart, which runs after onCreate, to decide whether to bind the location
		// service.
		isGPSServiceEnabled = properties.getProperty("ServicoGPS", "false").equals("true");
	}

	@Override
	public void onBackPressed() {
		// A fragment on the back stack, such as the one fragmentCreator adds, is popped and the
		// frame goes back to wrapping its content. Otherwise the page's backbutton() decides what
		// back does.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout layout = findViewById(getResource("id", "frame"));
					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(params);
				}
			});
		} else {
			appView.loadUrl("javascript:backbutton();");
		}
	}

	// Posted to the WebView's thread. It walks back through WebView history, and when none is left
	// it asks the page to run closeApp().
	public static void goBack() {
		appView.post(new Runnable() {
			@Override
			public void run() {
				if (appView.canGoBack()) {
					appView.goBack();
				} else {
					appView.loadUrl("javascript:closeApp();");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Marks the activity as not in the foreground; onResume fires onBecomeActive only while
		// status is false.
		status = true;
		appView.clearCache(true);
		appView.clearHistory();
		appView.loadUrl("about:blank");

		// With the GPS service on, the service is stopped and the process is killed at once, so
		// super.onDestroy is not reached in that case.
		if (isGPSServiceEnabled) {
			stopService(new Intent(this, LocationUpdatesService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// onStart precedes onResume, so returning from the background (stop, start, resume)
		// reaches onResume with status false and the page gets onBecomeActive.
		status = false;
		super.onStart();

		if (isGPSServiceEnabled) {
			// BIND_AUTO_CREATE creates the service if needed; mServiceConnection then sets mBound
			// and starts location updates.
			bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		status = true;

		if (properties.getProperty("ManterEmExecucao", "false").equals("true")) {
			// When keep-alive is configured, a notification is posted on leaving the foreground;
			// onResume cancels notification 123456 on return.
			Utils.createNotificationforBackground();
		}

		// Unbinding a connection that is not bound throws IllegalArgumentException, hence the
		// mBound check.
		if (mBound && isGPSServiceEnabled) {
			unbindService(mServiceConnection);
			mBound = false;
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		// After a pause without a stop, onStart does not run, so status stays true and the next
		// onResume skips onBecomeActive.
		status = true;
		super.onPause();
	}

	/**
	 * Callback para eventos relacionados ao PUSH
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		}
		// Intents with no extras carry nothing to forward to the page.
		if (intent.getExtras() == null || intent.getExtras().size() <= 0) {
			return;
		}

		onNewMessage(intent);
	}

	@Override
	public void onResume() {
		// Resolves a dynamic link against the activity's current intent on every resume.
		getDynamicLink();

		/** Verifica se é necessário devolver uma mensagem para a camada Web. */
		try {
			if(!status) {
				executeJsOnWebView("javascript:top.onBecomeActive()");
			}

			// The notification flag is written into Extra by onNewMessage. When the key is absent,
			// getBoolean throws JSONException, which the empty catch swallows.
			if (Extra.getBoolean("MakerMobileNotification")) {
				Utils.returnNotificationRule();
			}
		} catch (JSONException e) {
		}
		if (properties.getProperty("ManterEmExecucao", "false").equals("true")) {
			NotificationManager notif = (NotificationManager) contexto.getSystemService(NOTIFICATION_SERVICE);
			notif.cancel(123456);
		}

		//Verifica se o "intent chegou acompanhado"
		if (getIntent().getExtras() != null) {
			onNewMessage(getIntent());
			getIntent().replaceExtras((Bundle) null);
		}
		status = false;
		super.onResume();
	}

	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Each case turns the outcome of an external activity into a call on the page, through
		// aSyncReturn or a direct javascript: URL.
		switch (requestCode) {
		case 9001:
			// The sign-in result is read from the returned intent. Both the success path and the
			// ApiException path hand the account variable to AuthUtils.firebaseAuthWithGoogle.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
			GoogleSignInAccount account = null;

			try {
				// Google Sign In was successful, authenticate with Firebase
				account = task.getResult(ApiException.class);
				AuthUtils.firebaseAuthWithGoogle(account);
			} catch (ApiException e) {
				// Google Sign In failed
				AuthUtils.firebaseAuthWithGoogle(account);

				Log.w("SIGN_IN_GOOGLE", "Google sign in failed", e);
			}

			break;
		case Consts.SCAN_REQUEST:
			// A missing intent or missing scan extra counts as a cancelled scan: index 0 of
			// onErrorParams becomes "{}" and onError is called when it is non-empty.
			if (intent == null || !intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				try {
					if(!Extra.getString("onError").equals("")) {
						Extra.getJSONArray("onErrorParams").put(0, "{}");
						aSyncReturn(getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onError"), Extra.getJSONArray("onErrorParams")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
				// The card fields are joined into JSON text, which is stored at index 0 of
				// onSuccessParams, so the page gets a string argument and not an object. For
				// example, expiryMonth 7 gives "7/" followed by the year, with no zero padding.
				String jsonResult = "{\"number\" : \"" + scanResult.cardNumber + "\"";
				jsonResult += ", \"numberMask\": \"" + scanResult.getRedactedCardNumber() +"\"";
				jsonResult += ", \"name\": \"" + scanResult.cardholderName + "\"";
				jsonResult += ", \"expiryDate\": \"" + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\"";
				jsonResult += ", \"cvv\": \"" + scanResult.cvv + "\"";
				jsonResult += "}";

				try {
					if(!Extra.getString("onSuccess").equals("")) {
						Extra.getJSONArray("onSuccessParams").put(0, jsonResult);
						aSyncReturn(getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onSuccess"), Extra.getJSONArray("onSuccessParams")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case Consts.REQ_CODE_SPEECH_INPUT:
			// Only a successful recognition is forwarded; the first candidate, the recognizer's
			// top match, is appended to onSuccessParams.
			if (resultCode == RESULT_OK && intent != null) {
				ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				try {
					// A JSONException, for example from a key missing in Extra, falls back to
					// calling onError with onErrorParams.
					aSyncReturn(getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onSuccess"), Extra.getJSONArray("onSuccessParams").put(result.get(0))));
				} catch (JSONException e1) {
					try {
						aSyncReturn(getJSONTargetReturn(Extra.getString("winTarget"), Extra.getString("onError"), Extra.getJSONArray("onErrorParams")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case Consts.CAPTURE_IMAGE_CAPTURE_CODE:
			// This request code only shows a cancellation toast.
			Toast.makeText(this, "Cancelado", Toast.LENGTH_LONG).show();
			break;
		case Consts.CAMERA_CAPTURE: // Caso de retorno da camera
			File camera = new File(Environment.getExternalStorageDirectory(), nomeImagem);

			if (camera.exists()) {
				BitmapFactory.decodeFile(camera.getAbsolutePath());

				// The capture is compressed in place, overwriting the original file.
				FileUtils.compressImage(camera, camera, imageQuality);
				// CameraImage receives a single comma-joined string made of the success name,
				// failure name, form reference and file path.
				executeJsOnWebView("javascript:CameraImage(\"" + Camsucess + "," + Camfail + "," + FormReference + "," + camera.getAbsolutePath() + "\")");
			}
			break;

		case Consts.CAMERA_IMAGE: // Retorno da galeria
			if (intent == null) {
				return;
			}
			// The content URI is resolved to a file path through the MediaStore DATA column of the
			// first row.
			Uri selectedImageUri = intent.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(this, selectedImageUri, filePathColumn, null, null, null);
			Cursor cursor = loader.loadInBackground();

			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			File gallery = new File(picturePath);
			if (gallery.exists()) {
				// The gallery original is kept; the compressed copy goes to the external storage
				// root with an MKR_ prefix, so IMG_1.jpg becomes /MKR_IMG_1.jpg there.
				File toFile = new File(Environment.getExternalStorageDirectory().getPath() + "/MKR_" + gallery.getName());
				FileUtils.compressImage(gallery, toFile, imageQuality);
				appView.loadUrl("javascript:CameraImage(\"" + Camsucess + "," + Camfail + "," + FormReference + "," + toFile.getAbsolutePath() + "\")");
			}
			break;
		case Consts.CONFIRM_RETURN:
			   // Concatenating null gives the literal text null, so the page receives the string
			   // "null".
			   appView.loadUrl("javascript:showconfirmreturn(\"" + null + "\")");
			break;
		case Consts.CAMERA_IMAGEM_FROM_FIELD: // Caso de retorno da camera
			super.onActivityResult(requestCode, resultCode, intent);
			File imageAttach = new File(Environment.getExternalStorageDirectory(), nomeImagem);

			if (imageAttach.exists()) {

				try {
					// The uncompressed capture path goes into index 0 of the caller's
					// IntentOnSuccessArgs, overwriting that slot in place.
					IntentOnSuccessArgs.put(0, imageAttach.getAbsolutePath());
					aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnSuccess, IntentOnSuccessArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro ao obter executar a operação imagem from field. " + e.getMessage());
				}
			}
			break;
		case Consts.CAMERA_IMAGEM_FROM_FIELD_GALERY: // Retorno da galeria
			if (intent == null) {
				return;
			}
			Uri uri = intent.getData();

			String[] filePathColumnImageAttach = { MediaStore.Images.Media.DATA };
			CursorLoader imageAttachLoader = new CursorLoader(this, uri, filePathColumnImageAttach, null, null, null);
			// Unlike the CAMERA_IMAGE case, the field picker returns the original gallery path
			// with no copy or compression.
			Cursor selectedCursor = imageAttachLoader.loadInBackground();

			int imageAttachColumnIndex = selectedCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			selectedCursor.moveToFirst();
			String imageAttachPicturePath = selectedCursor.getString(imageAttachColumnIndex);
			selectedCursor.close();

			try {
				IntentOnSuccessArgs.put(0, imageAttachPicturePath);
				aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnSuccess, IntentOnSuccessArgs));
			} catch (Exception e) {
				Log.d("MakerMobile", "Erro ao obter executar a operação imagem from field. " + e.getMessage());
			}
			break;

		case Consts.BARCODE:
			try {
				JSONArray jsonArray = new JSONArray();
				// A null intent makes getStringExtra throw NullPointerException; the catch turns
				// any exception into the error callback with "Operação Cancelada".
				jsonArray.put(intent.getStringExtra("SCAN_RESULT"));
				aSyncReturn(getJSONTargetReturn(FormReference, BarcodeFuncSucess, jsonArray));
			} catch (Exception e) {
				try {
					aSyncReturn(getJSONTargetReturn(FormReference, BarcodeFuncError, new JSONArray().put("Operação Cancelada")));
				} catch (JSONException ignored) {
				}
			}

			break;
		case Consts.CAMERA_CAPTURE_MULTIPLE: // Caso de retorno da camera
			File cameraFile = new File(Environment.getExternalStorageDirectory(), nomeImagem);

			if (cameraFile.exists()) {
				FileUtils.compressImage(cameraFile, cameraFile, imageQuality);
				// Fresh arrays are built here, so the page gets one argument that is an array
				// holding one path.
				IntentOnSuccessArgs = new JSONArray();
				JSONArray jsonArray = new JSONArray(); //Apenas uma
				try {
					jsonArray.put(0, cameraFile.getAbsolutePath());
					IntentOnSuccessArgs.put(jsonArray);
					aSyncReturn(getJSONTargetReturn(FormReference, Camsucess, IntentOnSuccessArgs));
				} catch (JSONException e) {
					Log.d("MakerMobile", e.getMessage());
				}

			}
			break;
		case Consts.FILE_SELECT_CODE:
			switch (resultCode) {
			case RESULT_OK:
				try {
					Uri selectedFile = intent.getData();
					// FileUtils.getPath maps the picked URI to a path. Any failure is only logged,
					// and then the page gets no callback.
					String path = FileUtils.getPath(contexto, selectedFile);
					IntentOnSuccessArgs.put(0, path);
					aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnSuccess, IntentOnSuccessArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção do arquivo" + e.getMessage());
				}
				break;

			case RESULT_CANCELED:
				try {
					IntentOnFailArgs.put(0, "Operação cancelada");
					aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnFail, IntentOnFailArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção do arquivo" + e.getMessage());
				}
				break;

			default:
				break;
			}
			break;
		case Consts.FILE_SELECT_MULTIPLE_CODE:
			switch (resultCode) {
			case RESULT_OK:
				try {
					// Multiple picks arrive as ClipData, while a single pick may set only getData,
					// so both forms are handled.
					ClipData clipData = intent.getClipData();

					if (clipData != null) {
						JSONArray arrayFile = new JSONArray();
						for (int i = 0; i < clipData.getItemCount(); i++) {
							Uri selectedFile = clipData.getItemAt(i).getUri();
							String path = FileUtils.getPath(contexto, selectedFile);
							arrayFile.put(path);
						}
						// Index 0 therefore holds either an array of paths or a single path
						// string, depending on which form arrived.
						IntentOnSuccessArgs.put(0, arrayFile);
					} else {
						Uri path = intent.getData();
						String pathFile = FileUtils.getPath(contexto, path);
						IntentOnSuccessArgs.put(0, pathFile);
					}
					aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnSuccess, IntentOnSuccessArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção do arquivo" + e.getMessage());
				}
				break;

			case RESULT_CANCELED:
				try {
					IntentOnFailArgs.put(0, "Operação Cancelada");
					aSyncReturn(getJSONTargetReturn(IntentFormGuid, IntentOnFail, IntentOnFailArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção do arquivo" + e.getMessage());
				}
				break;

			default:
				break;
			}
			break;
		case Consts.FILE_SELECT_MULTIPLE_IMAGE_CODE:
			switch (resultCode) {
			case RESULT_OK:
				try {
					// Each picked image is compressed to an MKR_ copy in the external storage
					// root. Files that don't exist are skipped, so params can be shorter than the
					// selection.
					IntentOnSuccessArgs = new JSONArray();
					JSONArray params = new JSONArray();
					Uri toFile;
					ClipData clipData = intent.getClipData();

					if (clipData != null) {
						for (int i = 0; i < clipData.getItemCount(); i++) {
							Uri initialFile = clipData.getItemAt(i).getUri();
							File file = new File(FileUtils.getPath(contexto, initialFile));
							if (file.exists()) {
								toFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/MKR_" + file.getName()));
								FileUtils.compressImage(file, new File(toFile.getPath()), imageQuality);
								params.put(toFile.getPath());
							}

						}
						IntentOnSuccessArgs.put(0, params);
					} else {
						Uri initialFile = intent.getData();
						File file = new File(FileUtils.getPath(contexto, initialFile));
						if (file.exists()) {
							toFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/MKR_" + file.getName()));
							FileUtils.compressImage(file, new File(toFile.getPath()), imageQuality);
							// put returns params itself, so the single-image case also produces
							// one argument that is an array of one path.
							IntentOnSuccessArgs.put(params.put(toFile.getPath()));
						}

					}


					// Unlike the other file pickers, this result goes to FormReference and
					// Camsucess instead of the Intent* fields.
					aSyncReturn(getJSONTargetReturn(FormReference, Camsucess, IntentOnSuccessArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção da imagem" + e.getMessage());
				}
				break;

			case RESULT_CANCELED:
				try {
					IntentOnFailArgs = new JSONArray();
					IntentOnFailArgs.put(0, "Operação Cancelada");
					aSyncReturn(getJSONTargetReturn(FormReference, Camfail, IntentOnFailArgs));
				} catch (Exception e) {
					Log.d("MakerMobile", "Erro na seleção do arquivo" + e.getMessage());
				}
				break;

			default:
				break;
			}
			break;

		// Runs after the user answers the location settings dialog. OK replays
		// LocationUtils.currentLocation with the form reference and the two barcode callback names
		// as its JSON argument list.
		case REQUEST_CHECK_SETTINGS:
			switch (resultCode) {
				case RESULT_OK:
					JSONArray paramsOk = new JSONArray();
					paramsOk.put(FormReference);
					paramsOk.put(BarcodeFuncSucess);
					paramsOk.put(BarcodeFuncError);

					try {
						bridge.exec("LocationUtils", "currentLocation", paramsOk.toString());
						// The app exits after asking for the location only when
						// FecharAppAoObterGPS is "true".
						if(properties.getProperty("FecharAppAoObterGPS").equals("true")) {
							(new Utils()).systemExit();
						}
					} catch (Exception e) {
						Log.d("MakerMobile GPS Erro", e.getMessage());
					}
					break;
				case RESULT_CANCELED:
					try {
						JSONArray paramsErro = new JSONArray();
						// Declining sends "-303" as the only argument of the error callback.
						paramsErro.put(0, "-303");
						aSyncReturn(getJSONTargetReturn(FormReference, BarcodeFuncError, paramsErro));
					} catch (Exception e) {
						Log.d("MakerMobile GPS Erro", e.getMessage());
					}
					break;
			}
			break;
			default:
			break;
		}
	}

	// Copies the string array into a JSONArray and calls fun on currentForm.
	public static void executeshowalert(String fun, String[] funArgs, String formReference) {
		JSONArray jsFunArgs = new JSONArray();
		for (int i = 0; i < funArgs.length; i++) {
			jsFunArgs.put(funArgs[i]);
		}

		try {
			aSyncReturn(getJSONTargetReturn(currentForm, fun, jsFunArgs));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void executeReturnToWeb(String winTarget, String funName, String funArgs) {
		// Builds one quoted argument from its parts. For example, winTarget "", funName "f" and
		// funArgs "a,b" give javascript:executeRequestReturn("-1,f,a,b"). An empty or null funName
		// sends nothing.
		if (funName == null || funName.isEmpty()) {
			return;
		}
		String js = "javascript:executeRequestReturn(\"";

		if (winTarget == null || winTarget.isEmpty()) {
			winTarget = "-1";
		}

		js += winTarget;
		js += "," + funName;

		if (funArgs != null && !funArgs.isEmpty()) {
			js += "," + funArgs;
		}

		js += "\")";
		executeJsOnWebView(js);
	}

	/**
	 * Monta um objeto JSON contendo os parâmetros para uma chamada assíncrona.
	 * @throws JSONException
	 */
	public static JSONObject getJSONTargetReturn(String winTarget, String funName, JSONArray funArgs) throws JSONException {
		// For example, ("W", "f", ["x"]) gives {"winTarget":"W","funName":"f","funArgs":["x"]}.
		JSONObject result = new JSONObject();
		result.put("winTarget", winTarget);
		result.put("funName", funName);
		result.put("funArgs", funArgs);

		return result;
	}

	public static void aSyncReturn(JSONObject jsonCommand) {
		// The JSON text is inserted unquoted, so the page's execFuncOnTarget receives it as an
		// object literal.
		executeJsOnWebView("javascript:execFuncOnTarget(" + jsonCommand + ")");
	}

	public static void executeJsOnWebView(final String js) {
		// loadUrl must run on the WebView's thread; posting lets bridge callbacks and other
		// threads call this method.
		appView.post(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl(js);
			}
		});
	}

	// Builds a broadcast to UtilsBroadcastReceiver; the location action is set only when the GPS
	// service is configured.
	public static PendingIntent getPendingIntent() {
		Intent intent = new Intent(contexto, UtilsBroadcastReceiver.class);
		if(properties.getProperty("ServicoGPS", "false").equals("true")) {
			intent.setAction(contexto.getPackageName() + Consts.ACTION_LOCATION_UPDATES);
		}

		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
		// and its extras are replaced.
		return PendingIntent.getBroadcast(contexto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Caches the service on connection and starts location updates straight away.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;

			mService.requestLocationUpdates();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the connection to the service is lost unexpectedly, not on unbindService;
			// the cached reference is dropped.
			mService = null;
			mBound = false;
		}
	};

	// Each permission code resumes or aborts the request that asked for it, using the replay data
	// saved in Extra.
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case Consts.PERMISSIONS_REQUEST_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						checkingPermission = true;
						bridge.exec(Extra.getString("service"), Extra.getString("action"), Extra.getString("args"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Consts.isBox = false;
						checkingPermission = true;
						bridge.exec(Extra.getString("service"), Extra.getString("action"), Extra.getString("args"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return;
			}

			case Consts.PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A camera grant first runs the storage check. The stored action runs here
					// only if Consts.isStorage is true afterwards.
					CameraUtils.checkStoragePermission();
					if(Consts.isStorage) {
						try {
							bridge.exec(Extra.getString("service"), Extra.getString("acaoPermission"), Extra.getString("parametrosdoFluxoPermission"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// permission denied: executa o fluxo de erro

					JSONArray jrr = new JSONArray();
					try {
						// A denial runs the stored error flow on FormReference with an empty
						// argument list.
						aSyncReturn(getJSONTargetReturn(FormReference, Extra.getString("fluxodeerroPermission"), jrr));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return;
			}
			case Consts.PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						bridge.exec(Extra.getString("service"), Extra.getString("acaoPermission"), Extra.getString("parametrosdoFluxoPermission"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// permission denied: executa o fluxo de erro

					JSONArray jrr = new JSONArray();
					try {
						aSyncReturn(getJSONTargetReturn(FormReference, Extra.getString("fluxodeerroPermission"), jrr));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return;
			}

			case Consts.PERMISSIONS_REQUEST_LOCATION_FOR_SERVICE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// On grant, updates start through the cached bound service instance.
					mService.requestLocationUpdates();
				}
				break;
		}
	}

	// Forwards push data to the page. Intents carrying the notification flag only update Extra,
	// dynamic-link bundles are left to getDynamicLink, and any other intent with a package becomes
	// a showPushMessage call.
	public static void onNewMessage(final Intent intent) {
		if (intent == null) {
			return;
		}

		if (intent.getPackage() == null) {
			return;
		}

		final Bundle extras = intent.getExtras();
		if (extras.containsKey("MakerMobileNotification")) {
			try {
				Extra.put("MakerMobileNotification", extras.getBoolean("MakerMobileNotification"));
			} catch (JSONException ignored) {
			}
			return;
		}
		// Detected from the text of Bundle.toString, so it depends on which key is printed first.
		if (extras.toString().startsWith("Bundle[{com.google.firebase.dynamiclinks")) {
			return;
		}

		// new Handler() binds to the calling thread's Looper, so callers need one, such as the
		// main thread; the message goes out after 10000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject message = new JSONObject();
					message.put("titulo", extras.getString("title", ""));
					message.put("mensagem", extras.getString("message", ""));
					// params must be JSON object text, or the call throws and the push is only
					// logged. For example, title "T" and message "M" with no params give
					// {"titulo":"T","mensagem":"M","extras":{}}.
					message.put("extras", new JSONObject(extras.getString("params", "{}")));

					executeJsOnWebView("javascript:showPushMessage(" + message.toString() + ")");
				} catch (Exception ex) {
					Log.d("MakerMobile", "Erro ao processar mensagem do push. " + ex.getMessage());
					return;
				}

				return;
			}
		}, 10000);
	}

	// Posted to the UI thread so callers on other threads, such as the bridge, can toggle WebView
	// debugging.
	public void enableDebugMode(final boolean value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView.setWebContentsDebuggingEnabled(value);
			}
		});
	}

	// getIdentifier returns 0 when nothing matches, and findViewById(0) then yields null.
	public static int getResource(String type, String name) {
		return contexto.getResources().getIdentifier(name, type, contexto.getPackageName());
	}

	// Shows an MLUtils fragment in the frame, with a height of percent of the screen height; it
	// does nothing while a fragment is already on the back stack.
	public static void fragmentCreator(Context c, final int percent) {
		final Activity atv = (Activity) c; //Activity atual do webview

		Display display = atv.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		// The multiplication and division are integer operations done before Math.round, so the
		// remainder is dropped: 1000 * 33 / 100 gives 330, and 1919 * 50 / 100 gives 959, not 960.
		final int finalHeight = Math.round(height * percent / 100);

		FragmentManager fm = atv.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fm.getBackStackEntryCount() > 0) { //Verifica se existe algo na Stack
			return;
		}

		mlUtils = new MLUtils();

		atv.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout layout = atv.findViewById(getResource("id", "frame"));
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight);

				layout.setLayoutParams(params);
			}
		});

		// Kept on the back stack so onBackPressed can pop it and reset the frame height.
		ft.addToBackStack(null);
		ft.replace(getResource("id", "frame"), mlUtils).commit();
	}

	// Default Extra: empty target and callback names with empty parameter arrays, which is why the
	// result handlers check onError and onSuccess for "".
	private static String getDefaultJSONExtra() {
		String result = "{";
		result  = result + "\"winTarget\"        : \"\", ";
		result  = result + "\"onSuccess\"        : \"\", ";
		result  = result + "\"onSuccessParams\"  :   [], ";
		result  = result + "\"onError\"          : \"\", ";
		result  = result +	"\"onErrorParams\"    :   [] ";
		result  = result +	" }";

		return result;
	}


	// Passes the last path segment of a deep link as the only argument to the flow named in the
	// dynamicLinkFlow preference; nothing runs when that preference is empty.
	public void getDynamicLink() {

		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)
						String param;

						if (pendingDynamicLinkData != null) {
							Uri deepLink = pendingDynamicLinkData.getLink();
							String data = deepLink.toString();
							String[] arr = data.split("/");

							// split drops trailing empty strings, so a link ending in "/item/42"
							// or "/item/42/" both yield "42".
							param =  arr[arr.length - 1];
							Utils utils = new Utils();
							String dynamicLinkFlow = utils.getallpreferences("dynamicLinkFlow");

							if (!dynamicLinkFlow.isEmpty()) {
								String js = "javascript:top.ebfFlowExecute(\"";
								js = js + dynamicLinkFlow+"\", [";
								js = js + JSONObject.quote(Uri.decode(param)).replace("%", "\\u0025") + "]" + ")";
								executeJsOnWebView(js);
							}
						}

					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.w("AppLink", "getDynamicLink:onFailure", e);
					}
				});
	}
}
