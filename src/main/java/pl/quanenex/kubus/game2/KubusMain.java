/*
 * A libGDX Box2D game: fruits fall from the top of the screen, and the player drags a kinematic
 * basket along the bottom to catch them. create() builds the batch, camera, sound, world, ground,
 * side walls, basket and a first fruit. Each render() draws, spawns the next fruit after a time
 * gap, steps physics, and copies each fruit body's pose into its Fruit rectangle. A contact
 * listener sorts fruits into landed or caught lists; once both lists together reach the spawn
 * count, a timer reports GAME_FINISHED. The setters must run before create(), which reads the
 * sizes, level and basket position.
 */
package pl.quanenex.kubus.game2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class KubusMain extends Game {
	/**
	 * Volatile because initializeGameStop's Timer thread writes it while the render thread reads
	 * it.
	 */
	public volatile int game_status = GAME_STARTED;
	public static final int GAME_STARTED = 0;
	public static final int GAME_STOPPED = 1;
	public static final int FRUIT_OUTSIDE_BASKET = 11;
	/**
	 * Codes 12 and 14 are the ones passed to onScoreChange, each with the current caught count.
	 */
	public static final int FRUIT_INSIDE_BASKET = 12;
	public static final int BEFORE_FINISH = 13;
	public static final int GAME_FINISHED = 14;
	/**
	 * Pixel sizes are divided by this to get rectangle and fruit-body units, and multiplied back
	 * when drawing; e.g. a 100-pixel fruit is 20 units wide.
	 */
	private static final int RATIO = 5;
	
	private OnScoreChangeListener onScoreChangeListener;	
	//background image
	private TextureRegion background;
	
	private World world;
	//amount of fruits to spawn per game
	public static int _fruits_number_to_spawn = 9;
	// image of basket
	private Basket basket;
	// sound
	private Sound dropSound;
	//	models loader
	private BodyEditorLoader body_def_loader;
	//	comonent which required to draw texture, elements on canvas
	private SpriteBatch batch;
	private OrthographicCamera camera;	
	//image,object,physics body 
	private Body left_body;
	private Body right_body;
	private Body basket_body;
	private Body ground_body;
	//physics
	private Array<Body> fruit_2d = new Array<Body>();	//fruit physics body 
	/**
	 * The landed and caught lists only grow here, and the contact checks keep any body from
	 * entering both, so their sizes add up to distinct finished fruits.
	 */
	private Array<Body> fruits_on_ground = new Array<Body>();
	private Array<Body> fruits_in_basket = new Array<Body>();
	private int gamelevel = 0;
	//gap to spawn new drop
	private int gap_in_nano = 1200000000;
	private long last_spawn_time;
	//fruit size (depend of device)
	private int sizeOfFruitWidth; 
	private int sizeOfFruitHeight;
	// bucket dimension
	private int basket_width;
	private int basket_height;
	// basket position
	private int basket_y;	
	// virtual height and width of application
	private int widthOfApplication;
	private int heightOfScreen;	

	private int yOffsetBasket;
	
	private boolean isGameStopInitilized = false;
	
	/**
	 * Counts only fruits spawned by addNextFruit, not the one made in create(); with 9 to spawn,
	 * addNextFruit stops after 8, giving 9 in total.
	 */
	int fruit_spawned_number = 0;

	public KubusMain(int widthOfApplication, int heightOfApplication) {
		this.widthOfApplication = widthOfApplication;
		this.heightOfScreen = heightOfApplication;	
		// Widens the basket's touch area on each side; e.g. a 720-pixel width gives 36.
		padding = widthOfApplication/20;
	}

	public void setOnScoreChangeListener(OnScoreChangeListener onScoreChange) {
		this.onScoreChangeListener = onScoreChange;
	}

	public void setLevel(int level) {
		gamelevel = level;
	}

	public void setTimeToSpawnFruitNano(int time) {
		gap_in_nano = time;
	}

	public void setSizeOfFruit(int sizeOfFruitWidth, int sizeOfFruitHeight) {
		this.sizeOfFruitWidth = sizeOfFruitWidth;
		this.sizeOfFruitHeight = sizeOfFruitHeight;
		this.yOffsetBasket = sizeOfFruitHeight /11;
	}
	
	public void setQuantityFruitToSpawn(int count){
		_fruits_number_to_spawn = count;
	}
	
	public void setSizeOfTheBucket(int basket_width, int basket_height){
		this.basket_width = basket_width;
		this.basket_height = basket_height;
	}
	
	public void setYPositionOfBucket(int basket_y){
		this.basket_y = basket_y;
	}	

	@Override
	public void create() {
		// Order matters: the loader and batch must exist before bodies get fixtures, the world
		// before any body, and dropSound before the first contact can play it.
		initMainScreenComponent();		
		initMusicAndSounds();
		createWorld();
		createGroundBodyAndFixture();
		createBasket();
		createFruit();	
		
		// The level picks the background; level 2 loads "lev2_bg.jpg".
		background = new TextureRegion(new Texture(Gdx.files.internal("lev"+gamelevel+"_bg.jpg")));
	}

	private void initMainScreenComponent() {
		//models loader
		body_def_loader = new BodyEditorLoader(Gdx.files.internal("owoce.json"));
		batch = new SpriteBatch();
		Gdx.input.setInputProcessor(ia);			
		camera = new OrthographicCamera();
		// One camera unit per virtual pixel, y pointing up, so touch y must be flipped to match.
		camera.setToOrtho(false,widthOfApplication,heightOfScreen);
	}

	//gravity vector2(x,y) to speedup object in y axis
	private void createWorld() {
		// Gravity of -10 on y; true lets resting bodies sleep.
		world = new World(new Vector2(0f, -10f), true);
		world.setContactListener(new ContactListener() {
			@Override
			public void preSolve(Contact contact, Manifold manifold) {}
			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {}
			@Override
			public void endContact(Contact contact) {}
			@Override
			public void beginContact(Contact contact) {

				Body body1 = contact.getFixtureA().getBody();
				Body body2 = contact.getFixtureB().getBody();
				
			    // The first two branches mark a body touching the ground as landed unless it is
			    // already sorted or is a side wall; the next two spread "landed" to any unsorted
			    // fruit touching a landed one, so fruits stacked on a pile count as landed too.
			    if (	ground_body.equals(body1) 
			    		&& 	!fruits_on_ground.contains(body2,true)
			    		&& 	!fruits_in_basket.contains(body2, true)
			    		&& 	!left_body.equals(body2)
			    		&& 	!right_body.equals(body2)
			    		) {
					fruits_on_ground.add(body2);
			    }else if ( 	ground_body.equals(body2)
			    		&& 	!fruits_on_ground.contains(body1, true)
			    		&&	!fruits_in_basket.contains(body1, true)
			    		&&	!left_body.equals(body1)
			    		&&	!right_body.equals(body1)
			    		) {
					fruits_on_ground.add(body1);
					
				}else if (  fruits_on_ground.contains(body1, true)
						&&  !fruits_on_ground.contains(body2, true)
						&&	!fruits_in_basket.contains(body2, true)
						&&	!ground_body.equals(body2)
						&&	!basket_body.equals(body2)
					    &&	!left_body.equals(body2)
						&&	!right_body.equals(body2)) {
						fruits_on_ground.add(body2);

				} else if (  fruits_on_ground.contains(body2, true)
						&&  !fruits_on_ground.contains(body1, true)
						&&	!fruits_in_basket.contains(body1, true)
						&&	!ground_body.equals(body1)
						&&	!basket_body.equals(body1)
					    &&	!left_body.equals(body1)
						&&	!right_body.equals(body1)) {
						fruits_on_ground.add(body1);

				/* basket contact up*/
				} else if (  basket_body.equals(body1) 
						&& 	!fruits_in_basket.contains(body2, true)
						&&	!fruits_on_ground.contains(body2, true)
						&&	!ground_body.equals(body2)
					    &&	!left_body.equals(body2)
						&&	!right_body.equals(body2)) {

					// A fruit touching the basket that is not yet sorted; touching alone is not a
					// catch, only a center inside the basket's target zone is.
					float  element_center_x = body2.getWorldPoint(body2.getLocalCenter()).x;
					float  element_center_y = body2.getWorldPoint(body2.getLocalCenter()).y;					

					// On a fresh touch the basket gets the last drag velocity, and the fruit is
					// marked pushed for 200 ms so further contacts in that window skip this.
					if(!((Fruit) body2.getUserData()).isPushed){
						((Fruit) body2.getUserData()).setIsPushed(200);
						basket_body.setLinearVelocity(velocity,0f);
					}

					if(elementInsideBasket(element_center_x, element_center_y)) {
						
						// Flagging deleted makes the next render pass remove the body; the
						// listener gets the new caught total.
						fruits_in_basket.add(body2);
						((Fruit) body2.getUserData()).deleted = true;
						dropSound.play();
						onScoreChangeListener.onScoreChange(FRUIT_INSIDE_BASKET,fruits_in_basket.size);
					}

				} else if (  basket_body.equals(body2) 
						&& 	!fruits_in_basket.contains(body1, true)
						&&	!fruits_on_ground.contains(body1, true)
						&&	!ground_body.equals(body1)
					    &&	!left_body.equals(body1)
						&&	!right_body.equals(body1)) {

					// Same as the branch above with the fixture roles swapped.
					float  element_center_x = body1.getWorldPoint(body1.getLocalCenter()).x;
					float  element_center_y = body1.getWorldPoint(body1.getLocalCenter()).y;

					if(!((Fruit) body1.getUserData()).isPushed){
						((Fruit) body1.getUserData()).setIsPushed(200);

						basket_body.setLinearVelocity(velocity,0f);
					}
					
					if(elementInsideBasket(element_center_x, element_center_y)) {
						
						fruits_in_basket.add(body1);
						((Fruit) body1.getUserData()).deleted = true;
						dropSound.play();
						onScoreChangeListener.onScoreChange(FRUIT_INSIDE_BASKET,fruits_in_basket.size);
					}
				}
			}
		});
	}
	
	//music
	private void initMusicAndSounds() {
		dropSound = Gdx.audio.newSound(Gdx.files.internal("drop1.mp3"));
	}
	
	//ground with physical features
	private void createGroundBodyAndFixture() {
		BodyDef ground_def = new BodyDef();
		//world position x,y
		ground_def.position.set(0,0);
		ground_def.type = BodyDef.BodyType.StaticBody;
		ground_body = world.createBody(ground_def);
		
		//same as ground but for boundaries
		BodyDef left_def = new BodyDef();
		// The wall boxes below have half-height heightOfScreen, so each reaches from y 0 up to
		// twice the screen height.
		left_def.position.set(-2, heightOfScreen);
		left_def.type = BodyDef.BodyType.StaticBody;
		left_body = world.createBody(left_def);
		
		BodyDef right_def = new BodyDef();
		// In fruit units, not pixels; a 720-pixel width puts it at 146, just past the right edge
		// fruits reach.
		right_def.position.set(widthOfApplication/RATIO + 2, heightOfScreen);
		right_def.type = BodyDef.BodyType.StaticBody;
		right_body = world.createBody(right_def);
		
		//create ground fixture
		FixtureDef ground_phis_def = new FixtureDef();
		//	rodzaj materialu
		ground_phis_def.density = 1000;
		//	tarcie
		ground_phis_def.friction = 1;
		ground_phis_def.restitution = 0.1f;
		
		//create boundaries fixtures
		
		FixtureDef left = new FixtureDef();
		left.density = 1000;
		left.friction = 1;
		left.restitution = 0.1f;
				
		FixtureDef	right = new FixtureDef();
		//	rodzaj materialu
		right.density = 1000;
		//	tarcie
		right.friction = 1;
		right.restitution = 0.1f;

		//	kolizje fixture
		PolygonShape ground_shape = new PolygonShape();
		ground_phis_def.shape = ground_shape;
		//	boks
		ground_shape.setAsBox(widthOfApplication, 1);
		ground_body.createFixture(ground_phis_def);
		
		PolygonShape leftShape = new PolygonShape(); 
		left.shape = leftShape;
		leftShape.setAsBox(1, heightOfScreen);
		left_body.createFixture(left);
		
		PolygonShape rightShape = new PolygonShape(); 
		right.shape = rightShape;
		rightShape.setAsBox(1, heightOfScreen);
		right_body.createFixture(right);
		// Disposed only after createFixture has used them, so the fixtures already exist.
		ground_shape.dispose();
		leftShape.dispose();
		rightShape.dispose();
	}
		
	//create basket with physical features
	private void createBasket() {
		// x position of basket
		int basket_x = widthOfApplication/2 - basket_width/2;
		// Centered horizontally; e.g. width 720 and basket 200 gives basket_x 260, which becomes
		// 52 in the rectangle.
		basket = new Basket( basket_x/RATIO,basket_y/RATIO,basket_width/RATIO,basket_height/RATIO);
		// create body def of object
		BodyDef basket_def = new BodyDef();
		// Set in pixels here, but drawBasket overwrites it with the rectangle's position every
		// frame.
		basket_def.position.set(basket_x,basket_y);
		//Kinematic objects are objects that do not react to collisions but can be moved
		basket_def.type = BodyDef.BodyType.KinematicBody;
		//create basket fixture
		FixtureDef basket_fixture_def = new FixtureDef();
		basket_fixture_def.density = 5000f;
		basket_fixture_def.friction = 0.5f;
		basket_fixture_def.restitution = 0.1f;		
		//create physical basket object
		basket_body = world.createBody(basket_def);
		// Takes the "basket" model's outline, scaled to the basket's width in fruit units.
		body_def_loader.attachFixture(basket_body, "basket", basket_fixture_def, basket_width/RATIO);
		//origin = black-dot
		Vector2 vector = body_def_loader.getOrigin("basket", basket_width/RATIO).cpy();		
		// Copied origin, used as the sprite's pivot in drawBasket.
		basket.vector = vector;		
	}

	// create fruit object with physical features 
	private void createFruit() {
		// body def of object
		BodyDef fruit_body_def = new BodyDef();
		//fruit position: random x, top of the screen
		fruit_body_def.position.set( (randomizePosition()/RATIO),(heightOfScreen/RATIO));
		// body type for fruit
		fruit_body_def.type = BodyDef.BodyType.DynamicBody;
		// create fixture for fruit 
		FixtureDef fixture_def = new FixtureDef();
		// Low restitution keeps fruits from bouncing much on landing.
		fixture_def.density = 1000;
		fixture_def.friction = 1;
		fixture_def.restitution = 0.02f;
		// create body for fruit
		Body fruit_body = world.createBody(fruit_body_def);
		//add fruit to array of fruits, and do some phisic here and there 
		addElementToArray(gamelevel, fixture_def,fruit_body);
	}	
	
	int padding;
	boolean isBasketTouched;
	Vector2 lastPosition;
	long systemstart;
	long systemstop;
	/**
	 * Set from drag speed, cleared on touch release, and read by the contact listener to nudge the
	 * basket.
	 */
	float velocity;
	InputAdapter ia = new InputAdapter() {
        public boolean touchDown(int x, int y, int pointer, int button) {

              // Touch y counts from the top, the camera's from the bottom, so it is flipped.
              y = heightOfScreen - y;
        
              // Hit test in pixels: x within the basket's span widened by padding on both sides, y
              // anywhere from the bottom up to the basket's top.
              boolean isTouched = (
            		  (x > (basket.x*RATIO) - padding) 	& 
            		  (x < (basket.x*RATIO) + (basket.width*RATIO) + padding) 	&
            		  (y < (basket.y + basket.height)*RATIO) 				& 
            		  (y > 0)
            		  );
        
              if(isTouched){
					isBasketTouched = true;  
					
					lastPosition = new Vector2(x, y);
				}
              return super.touchDown(x, y, pointer, button);
        }
       
        public boolean touchUp(int x, int y, int pointer, int button) {
              isBasketTouched = false;
              velocity = 0;
              return super.touchUp(x, y, pointer, button);
        }       

        public boolean touchDragged(int x, int y, int pointer) {
        	systemstart = System.currentTimeMillis();
        	
        	y = heightOfScreen - y;
        	
			if(isBasketTouched){
				
				// Three times the horizontal pixel delta since the last event; moving 10 pixels
				// gives 30.
				velocity = (x - lastPosition.x)*3;

				Vector2 touchPos = new Vector2();
				touchPos.set(x, y);
				
				// Centres the basket under the finger in world units.
				basket.x = (touchPos.x/RATIO)-basket.width/2;
				// Integer division bounds the basket; width 720 and fruit 100 give a range of -20
				// to 124.
				if(basket.x < 0 - sizeOfFruitWidth/RATIO){
					basket.x = 0 - sizeOfFruitWidth/RATIO;
				}
				if( basket.x > (widthOfApplication- sizeOfFruitWidth)/RATIO){
					basket.x = (widthOfApplication - sizeOfFruitWidth)/RATIO; 
				}
				
				// Stored so the next drag event measures its delta from here.
				lastPosition = new Vector2(x, y);
			}
			
			systemstop = System.currentTimeMillis();
	        
			return super.touchDragged(x, y, pointer);
	    }
    };
    
	/**
	 * Attached as a fruit body's user data; render copies the body's position and angle in, and
	 * drawFruit reads them back out to draw.
	 */
	private class Fruit extends Rectangle {
		public float angle;
		public TextureRegion texture;
		public Vector2 vector;
		public boolean isOutOfBasket = false;
		public boolean isPushed = false;
		public Sprite s = null;
		public boolean deleted = false;
		private Thread t = null;

		public Sprite getSprite() {
			if(s == null){
				s = new Sprite(texture);
			}
			return s;
		}
		
		/**
		 * While the thread sleeps, isPushed stays true; a call while it is alive starts nothing
		 * new, and at the end it clears both the flag and the reference.
		 */
		public void setIsPushed(final int delay) {
			if(t == null){
				t = new Thread(){
					public void run() {
						isPushed = true;
						super.run();
						try {
							sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isPushed = false;
						t = null;
					};
				};
			}
			if(t != null && !t.isAlive()){
				t.start();
			}
		}	
	}
	
	/**
	 * Holds the basket's position in fruit units; touchDragged moves it, and drawBasket pushes it
	 * into the body and sprite.
	 */
	private class Basket extends Rectangle {
		public Vector2 vector;
		public Sprite s = null;	
		public TextureRegion texture;
		
		Basket(float x,float y,float w,float h){
			this.x = x;
			this.y = y;
			this.width = w;
			this.height = h;
			texture = new TextureRegion(new Texture(Gdx.files.internal("basket.png")));
		}
		
		public Sprite getSprite() {
			if(s == null){
				s = new Sprite(texture);
			}
			return s;
		}
	}
	
    // random position of fruits onscreen
	int lastMultiplier = -1,
		multiplier = -1;
	
	/**
	 * Picks one of three equal horizontal thirds, rerolling until it differs from the last pick,
	 * then a random x in that third. Width 720 gives 0-240, 240-480 or 480-720; the last is cut by
	 * fruit width, e.g. to 480-620, so the fruit starts on screen. Both start at -1, so the loop
	 * always rolls once.
	 */
	private int randomizePosition() {
    	int number = 0;
    	while(lastMultiplier == multiplier){
    		multiplier = MathUtils.random(0,2);
    	}
    	lastMultiplier = multiplier;
    	
    	int reduce = 0;
    	if(multiplier == 2){
    		reduce = sizeOfFruitWidth;
    	}
    	
    	number = MathUtils.random(multiplier*(widthOfApplication/3), (multiplier+1)*(widthOfApplication/3)-reduce);
    	return number;
    }
	
	// add spawned fruit to array
	private void addElementToArray(int level, FixtureDef fix, Body body) {
		// The size becomes fruit units, and the level picks the texture and model, e.g.
		// "lev1_item.png" and "lev1".
		Fruit fruit = createRect(sizeOfFruitWidth/RATIO,sizeOfFruitHeight/RATIO);
		fruit.texture = new TextureRegion(new Texture(Gdx.files.internal("lev"+level+"_item.png")));
		//	atach body fixture do body box
		body_def_loader.attachFixture(body, "lev"+level, fix, fruit.width);
		//	origin = black-dot
		Vector2 vector = body_def_loader.getOrigin("lev"+level, fruit.width).cpy();	
		fruit.vector = vector;
		// User data is how the contact listener and render loop find this Fruit from its body.
		body.setUserData(fruit);
		// wstawienie owocu do aray listy
		fruit_2d.add(body);
		// Resetting here makes the next spawn wait a full gap.
		last_spawn_time = TimeUtils.nanoTime();
	}
	
	//rectangle for fruits
	private Fruit createRect(int width,int height) {
		Fruit f = new Fruit();
		f.width = width;
		f.height = height;
		return f;
	}

	@Override
	public void render() {
		// Runs only while playing or waiting to finish; once GAME_STOPPED, nothing is drawn or
		// stepped.
		if(game_status == GAME_STARTED || game_status == BEFORE_FINISH){
			// game paint sequence
			redrawScene();
			addNextFruit();
			// physics step
			world.step( 1/30f, 6, 2);
			// image procedure
			for (Iterator<Body> fruit_body_iter = fruit_2d.iterator(); fruit_body_iter.hasNext();) {
				Body fruit_body = fruit_body_iter.next();
				Fruit fruit = (Fruit) fruit_body.getUserData();
				//drop already caught in basket
				if (fruit.deleted)  {
					// remove obj from body
					removeFromGame(fruit_body_iter, fruit_body);
				}
				else {
					//update fruit position and rotation from its body
					fruit.y = fruit_body.getPosition().y;
					fruit.x = fruit_body.getPosition().x;
					fruit.angle = fruit_body.getAngle();
				}
				// A small force pushes fruits near either edge back inward.
				if(fruit.x < 0 + fruit.width/2) {
					fruit_body.applyForceToCenter(5, 0, true);
				}
				if(fruit.x > widthOfApplication/RATIO + 2  - fruit.width/2) {
					fruit_body.applyForceToCenter(-5, 0, true);
				}
			}
			/*when every fruit has landed on the ground or in the basket,
			the game finishes after a delay*/
			if (fruits_on_ground.size + fruits_in_basket.size == _fruits_number_to_spawn) {
				// The check holds on every later frame, but the flag ensures only one stop timer
				// is scheduled.
				game_status = BEFORE_FINISH;
				if(!isGameStopInitilized){
					initializeGameStop(2000);
					isGameStopInitilized = true;
				}
			}
		}
	}

	private void initializeGameStop(final int delay) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling ends the timer's thread after this one run; the status check drops
				// the report if the status was changed meanwhile.
				timer.cancel();
				if(game_status == BEFORE_FINISH){
					game_status = GAME_STOPPED;
					onScoreChangeListener.onScoreChange(GAME_FINISHED,fruits_in_basket.size);
				}
			}
		}, delay);
	}

    private void redrawScene(){
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);       
        camera.update();       
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        drawBackground();       
        drawAllFruits();
        drawBasket();
        batch.end();	
    }
	
	private void addNextFruit() {
		// The count bound is one less than the total because create() already spawned the first
		// fruit.
		if(TimeUtils.nanoTime() - last_spawn_time > gap_in_nano && fruit_spawned_number < _fruits_number_to_spawn-1) {
			createFruit();
			fruit_spawned_number++;
		}
	}
	//draw image on screen (image, x, y, width, height)
	private void drawBackground() {
		batch.draw(background, 0, 0, widthOfApplication, heightOfScreen);
	}
	//draw all fruits on screen
	private void drawAllFruits() {
		for (Iterator<Body> fruit_body_iter = fruit_2d.iterator();fruit_body_iter.hasNext(); ) {
			Body fruit_body = fruit_body_iter.next();
			Fruit fruit = (Fruit) fruit_body.getUserData();
			drawFruit(fruit);
		}
	}
			
	// draw fruit sprite at its body position and rotation
	private void drawFruit(Fruit fruit) {
		// Fruit units times RATIO gives pixels; Box2D angles are radians, Sprite takes degrees.
		fruit.getSprite().setPosition(fruit.x *RATIO,fruit.y *RATIO);
		fruit.getSprite().setOrigin(fruit.vector.x *RATIO, fruit.vector.y *RATIO);
		fruit.getSprite().setRotation(fruit.angle * MathUtils.radiansToDegrees);
		fruit.getSprite().setSize(fruit.width *RATIO,fruit.height *RATIO);
		fruit.getSprite().draw(batch);
	}
	
	private void drawBasket() {
		// Copies the dragged rectangle into the kinematic body each frame, so the physical basket
		// follows the finger.
		basket_body.setTransform(new Vector2(basket.x,basket.y), 0);
		basket.getSprite().setPosition(basket.x*RATIO,basket.y*RATIO);
		basket.getSprite().setOrigin(basket.vector.x*RATIO, basket.vector.y*RATIO);
		basket.getSprite().setSize(basket.width*RATIO,basket.height*RATIO);
		basket.getSprite().draw(batch);
	}	
	
	// destroy of obj on screen
	private void removeFromGame(Iterator<Body> body_iter, Body body) {
		// Removing it from fruit_2d stops drawing and updates; deactivating stops further
		// contacts.
		body_iter.remove();
		body.setActive(false);
		((Fruit) body.getUserData()).texture.getTexture().dispose();
	}
	
	//check if drop is inside basket
	private boolean elementInsideBasket(float element_center_x, float element_center_y){
		// With a basket 30 wide and 20 tall at (50, 10), x_ratio is 7, x_ratio2 is about 5.33 and
		// y_ratio is 5, so the center must lie between 57 and 74.67 in x and between 25 and 30 in
		// y.
		float x_ratio = basket.width/3 - 3;
		float x_ratio2 = x_ratio/3 + 3;
		float y_ratio = (basket.height)/4; 
		boolean result = element_center_x > basket.x + x_ratio 
				      && element_center_x < basket.x + basket.width - x_ratio2
				      && element_center_y < (basket.y + basket.height)
				      && element_center_y > (basket.y + basket.height - y_ratio);				      
		return result;
	}

	@Override
	public void dispose() {
		// Caught fruits had their textures disposed in removeFromGame, so only those still in play
		// are disposed here.
		for (Body fruit_body : fruit_2d) {
			((Fruit) fruit_body.getUserData()).texture.getTexture().dispose();
		}
		background.getTexture().dispose();
		basket.texture.getTexture().dispose();
		world.dispose();
		dropSound.dispose();
		batch.dispose();
	}
	@Override
	public void resume() {}
	@Override
	public void pause() {}
	
	public interface OnScoreChangeListener{
		/**
		 * Receives FRUIT_INSIDE_BASKET or GAME_FINISHED with the caught count; the finish call
		 * comes from the Timer thread.
		 */
		public void onScoreChange(int code, int score);
	}
}
