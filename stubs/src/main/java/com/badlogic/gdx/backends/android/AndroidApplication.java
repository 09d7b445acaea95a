/*
 * Stand-in for libGDX's Android backend (the real one needs a GL device). The game runs on the
 * real headless backend (gdx-backend-headless) on its own thread, with a GL20 that draws nothing,
 * files read from the activity's assets and an input that keeps the game's input processor; the
 * view it returns hands its touches to that processor on the game thread.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class AndroidApplication extends Activity {

	private HeadlessApplication application;
	private InputProcessor inputProcessor;

	/**
	 * The config argument is ignored here, while libGDX's Android backend reads its settings, such
	 * as useAccelerometer and useCompass.
	 */
	public View initializeForView(final ApplicationListener listener,
			AndroidApplicationConfiguration config) {
		final AssetManager assets = getAssets();
		application = new HeadlessApplication(new ApplicationListener() {
			@Override
			public void create() {
				// Every GL call draws nothing, unlike libGDX's Android backend, which renders
				// through OpenGL ES on a GLSurfaceView.
				GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
						new Class<?>[] { GL20.class }, new BlankGL());
				Gdx.gl = gl;
				Gdx.gl20 = gl;
				Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(),
						new Class<?>[] { Files.class }, new AssetFiles(assets, Gdx.files));
				Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(),
						new Class<?>[] { Input.class }, new InputKeeper());
				listener.create();
			}

			@Override
			public void resize(int width, int height) {
				listener.resize(width, height);
			}

			@Override
			public void render() {
				listener.render();
			}

			@Override
			public void pause() {
				listener.pause();
			}

			@Override
			public void resume() {
				listener.resume();
			}

			@Override
			public void dispose() {
				listener.dispose();
			}
		});
		return new GameView(this);
	}

	@Override
	protected void onDestroy() {
		if (application != null) {
			application.exit();
		}
		super.onDestroy();
	}

	/** Returns zero, false or "" from every call, but names and compiles anything asked. */
	private static class BlankGL implements InvocationHandler {
		private int lastName = 0;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
					&& args[2] instanceof IntBuffer) {
				((IntBuffer) args[2]).put(0, 1);
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				return name.startsWith("glCreate") || name.startsWith("glGen") ? ++lastName : 0;
			}
			if (type == boolean.class) {
				return false;
			}
			if (type == float.class) {
				return 0f;
			}
			if (type == String.class) {
				return "";
			}
			return null;
		}
	}

	/** Keeps the game's input processor; every other question gets zero, false or null. */
	private class InputKeeper implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("setInputProcessor")) {
				inputProcessor = (InputProcessor) args[0];
			} else if (method.getName().equals("getInputProcessor")) {
				return inputProcessor;
			}
			// Every Input query except getInputProcessor answers false, zero or null here.
			// libGDX's Android input reports the current touch, key and sensor state.
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return false;
			}
			if (type.isPrimitive() && type != void.class) {
				return type == float.class ? (Object) 0f : type == long.class ? (Object) 0L : (Object) 0;
			}
			return null;
		}
	}

	/** Internal files are the activity's assets; other files go to the headless backend's. */
	private static class AssetFiles implements InvocationHandler {
		private final AssetManager assets;
		private final Files files;

		AssetFiles(AssetManager assets, Files files) {
			this.assets = assets;
			this.files = files;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
			if (method.getName().equals("internal") || (method.getName().equals("getFileHandle")
					&& args[1] == FileType.Internal)) {
				return new AssetFileHandle(assets, (String) args[0]);
			}
			return method.invoke(files, args);
		}
	}

	private static class AssetFileHandle extends FileHandle {
		private final AssetManager assets;

		AssetFileHandle(AssetManager assets, String path) {
			super(path, FileType.Internal);
			this.assets = assets;
		}

		@Override
		public InputStream read() {
			try {
				return assets.open(path());
			} catch (IOException e) {
				throw new GdxRuntimeException("Error reading asset: " + path(), e);
			}
		}

		@Override
		public boolean exists() {
			try {
				read().close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/** The game's view: its touches go to the game's input processor on the game thread. */
	private class GameView extends View {
		GameView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final int action = event.getActionMasked();
			final int pointer = event.getPointerId(event.getActionIndex());
			application.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (inputProcessor == null) {
						return;
					}
					// On ACTION_MOVE only the pointer at the action index gets touchDragged,
					// whereas libGDX's Android backend reports a drag for each pointer down.
					if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
						inputProcessor.touchDown(x, y, pointer, Input.Buttons.LEFT);
					} else if (action == MotionEvent.ACTION_MOVE) {
						inputProcessor.touchDragged(x, y, pointer);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
						inputProcessor.touchUp(x, y, pointer, Input.Buttons.LEFT);
					}
				}
			});
			return true;
		}
	}
}
