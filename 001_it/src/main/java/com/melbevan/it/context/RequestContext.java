package com.melbevan.it.context;

import com.melbevan.it.exception.FordProgrammingException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides a way to store context-sensitive information, where the sparsity of
 * a HTTP session attribute is insufficient.
 * 
 * <p>
 * This class allows for the addition, retrieval, and removal of context objects
 * that extend the {@link SubContext} interface. In addition to the sub-contexts
 * that comprise this request context, the context also carries a reference to
 * the security principal identity of the originating request.
 * 
 * <p>
 * This is backed by a {@link java.lang.ThreadLocal}, allowing simple
 * retrieval of a RequestContext from anywhere in code running in the request.
 * 
 * <p>
 * Though this class itself is not instantiated at the start of the request, the
 * {@link SubContext} objects contained by a RequestContext are created as
 * needed.
 * 
 * <p>
 * Example <web.xml> adjustment:
 * 
 * <pre>
 * 
 * &lt;filter&gt;
 * 	&lt;filter-name&gt;RequestContextFilter&lt;/filter-name&gt;
 * 	&lt;filter-class&gt;com.melbevan.it.context.RequestContextFilter&lt;/filter-class&gt;
 * &lt;/filter&gt;
 * 
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;RequestContextFilter&lt;/filter-name&gt;
 * 	&lt;servlet-name&gt;FacesServlet&lt;/servlet-name&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 * 
 * 
 */
public class RequestContext {

	/** The name of this class */
	private static final String CLASS_NAME = RequestContext.class.getName();

	/** Logger for this class */
	private static final ILogger log = LogFactory.getInstance().getLogger(
			CLASS_NAME);

	/** The backing local-ton */
	private static Localton localton;

	/** The sub-contexts contained in this request context */
	private Map subContexts;
	
	/** The security principal who originated the request. */
	private String userId;
	
	/** The context ID (useful for logging) */
	private int id;
	
	/**
	 * True only between initRequest and clearRequest, unless setActive overrides it.
	 */
	private boolean isActive;
	

	/** Provides access to a thread-local instance of its wrapped object. */
	private static class Localton extends ThreadLocal {
		/**
		 * Shared by all threads. initialValue is synchronized on the single Localton instance, so
		 * no two threads can read the same count before it is incremented.
		 */
		private static int count = 0;

		/* (non-Javadoc)
		 * @see java.lang.ThreadLocal#initialValue()
		 */
		protected synchronized Object initialValue() {
			// Runs once per thread, on that thread's first get(). A pooled thread therefore keeps
			// one RequestContext and reuses it for every request it serves.
			String METHOD_NAME = "initialValue";
			log.entering(CLASS_NAME, METHOD_NAME);

			count++; // each call increments the counter for an unique id
			// The first thread to ask gets ID 1, the second gets ID 2, and so on. After
			// Integer.MAX_VALUE the int wraps to negative values.
			RequestContext context = new RequestContext(count);

			log.exiting(CLASS_NAME, METHOD_NAME);
			return context;
		}
	}

	static {
		// One Localton for the whole class; each thread's value lives in it.
		localton = new Localton();
	}

	/**
	 * Constructs a RequestContext with the given ID.
	 * 
	 */
	private RequestContext(int id) {
		String METHOD_NAME = "RequestContext";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Keys are Class objects and values are SubContext instances, so at most one sub-context
		// is held per class.
		this.subContexts = new HashMap();
		this.id = id;
		
		String msg = "Created RequestContext with ID = " + id;
		log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, msg);
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Returns the "local" instance of the RequestContext class, in keeping with
	 * ThreadLocal semantics.
	 * 
	 * @return the local instance of RequestContext
	 */
	public static RequestContext getLocalInstance() {
		String METHOD_NAME = "getLocalInstance";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		// The first call on a thread creates the context. Later calls on that thread return the
		// same object, and different threads never share one.
		RequestContext context = (RequestContext) localton.get();

		log.exiting(CLASS_NAME, METHOD_NAME);
		return context;
	}
	
	/**
	 * Initializes the request context for a new request, setting the userId
	 * attribute to the security principal that originated the request.
	 */
	public void initRequest(String userId) {
		String METHOD_NAME = "initRequest";
		log.entering(CLASS_NAME, METHOD_NAME);

		// The context is reused across requests on the same thread, so this state is reset here as
		// well as in clearRequest.
		this.userId = userId;
		this.isActive = true;
		// Sub-contexts dropped here are not closed; only clearRequest calls close().
		this.subContexts.clear();
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Clears the request context, removing all context information.
	 */
	public void clearRequest() {
		String METHOD_NAME = "clearRequest";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Every sub-context is closed before its reference is dropped. If one close() throws, the
		// rest stay open, and the map, userId and isActive keep their values.
		Iterator subContextsItr = subContexts.values().iterator();
		while (subContextsItr.hasNext()) {
			SubContext subContext = (SubContext)subContextsItr.next();
			subContext.close();
		}
		
		subContexts.clear();
		this.userId = null;
		this.isActive = false;
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * If a subContext is already associated with this RequestContext, it will
	 * be returned.
	 * 
	 * <p>
	 * Otherwise, an instance of the subContextClass parameter is instantiated,
	 * associated with this RequestContext, and returned.
	 * 
	 * <p>
	 * Though a SubContext-implementing class may be instantiated as a result,
	 * the SubContext interface returned is likely more appropriate for typical
	 * use when the SubContext-implementing class is not of immediate importance.
	 * Using the result of <code>getSubContext(Class)</code> in this manner is
	 * also consistent with a simple lookup of the context of a specific type.
	 * 
	 * <pre>
	 * 
	 * SubContext foo = this.requestContext
	 * 		.getSubContext(PersonalityContext.class)
	 * 
	 * </pre>
	 * 
	 * @param subContextClass
	 *            the class of the <code>SubContext</code> to be returned
	 * @return the <code>SubContext</code> associated with the current
	 *         <code>RequestContext</code>
	 * @throws FordProgrammingException
	 *             where the <code>subContextClass</code> parameter does not
	 *             implement <code>SubContext</code>
	 */
	public SubContext getSubContext(Class subContextClass) {
		String METHOD_NAME = "getSubContext";
		log.entering(CLASS_NAME, METHOD_NAME);

		// The lookup uses the exact class. An entry stored under a subclass is not found by asking
		// for its superclass or interface.
		SubContext subContext = (SubContext) subContexts.get(subContextClass);
		if (subContext == null) {
			// Only reached on a miss, so cached entries are returned without this check. A null
			// class misses the map and throws NullPointerException here.
			if (!SubContext.class.isAssignableFrom(subContextClass)) {			
				StringBuffer msg = new StringBuffer();
				msg.append("Requested sub-context class '");
				msg.append(subContextClass.getName());
				msg.append("' does not implement required interface '");
				msg.append(SubContext.class.getName());
				
				log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
				
				FordProgrammingException fpe = new FordProgrammingException(msg.toString());
				log.throwing(CLASS_NAME, METHOD_NAME, fpe);
				throw fpe;				
			} else {
				try {
					// Requires an accessible no-argument constructor; otherwise one of the two
					// catches below wraps the failure in FordProgrammingException.
					subContext = (SubContext) subContextClass.newInstance();
					// Stored before init() runs. If init() throws, the instance stays in the map,
					// and later calls return it without calling init() again.
					subContexts.put(subContextClass, subContext);
				} catch (InstantiationException e) {
					String msg = "Exception recieved while instantiating sub-context.";
					FordProgrammingException fpe = new FordProgrammingException(
							msg, e);
					log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
					log.throwing(CLASS_NAME, METHOD_NAME, e);
					throw fpe;
				} catch (IllegalAccessException e) {
					String msg = "Exception recieved while instantiating sub-context.";
					FordProgrammingException fpe = new FordProgrammingException(
							msg, e);
					log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
					log.throwing(CLASS_NAME, METHOD_NAME, e);
					throw fpe;					
				}
				
				// Instances added through setSubContext never pass through here, so init() is not
				// called for them.
				subContext.init();
			}
		}
		log.exiting(CLASS_NAME, METHOD_NAME);
		return subContext;
	}

	/**
	 * Sets the SubContext associated with this RequestContext, replacing the
	 * current SubContext if one exists.
	 * 
	 * @param subContext
	 *            the subContext to be added
	 */
	public void setSubContext(SubContext subContext) {
		String METHOD_NAME = "setSubContext";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Keyed by the runtime class. Any instance already held under that class is replaced
		// without being closed, and a null argument throws NullPointerException.
		subContexts.put(subContext.getClass(), subContext);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns the security principal attribute for the user who initiated the
	 * current request.
	 * 
	 * @return the user id at the start of the current request
	 */
	public String getUserId() {
		String METHOD_NAME = "getUserId";
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return userId;
	}

	/**
	 * Returns the security principal attribute for the user who initiated the
	 * current request, but takes a default value for when the user id is not
	 * present (i.e., when no user id of the originator can be found).
	 * 
	 * @param defaultValue
	 *            the default value to return if the user id is not present.
	 * @return the user id at the start of the current request
	 */
	public String getUserId(String defaultValue) {
		String METHOD_NAME = "getUserId(String)";
		log.entering(CLASS_NAME, METHOD_NAME);

		String returnValue = null;
		// Only null falls back to the default; an empty user id is returned as is.
		if (userId == null) {
			returnValue = defaultValue;
		} else {
			returnValue = userId;
		}
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return returnValue;
	}

	/**
	 * Sets the security principal attribute for the user who started the
	 * current request (or the user who is running the current thread).
	 * 
	 * @param userId
	 *            The user id to set.
	 */
	public void setUserId(String userId) {
		String METHOD_NAME = "setUserId";
		log.entering(CLASS_NAME, METHOD_NAME);

		// The next initRequest overwrites this value and clearRequest nulls it.
		this.userId = userId;

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	
	/**
	 * Returns this request context's ID number.  Helpful for logging.
	 * 
	 * @return the ID number for this request context
	 */
	public int getId() {
		String METHOD_NAME = "getId";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		// Fixed per thread rather than per request, because each thread reuses its context.
		return id;
	}
	
	/**
	 * Returns <code>true</code> if the context has been initialized by the <code>RequestContextFilter</code> since
	 * the last call to <code>clearRequest()</code> on the same thread.
	 * 
	 * This can be used by the application to determine whether or not the RequestContext was invoked
	 * via a servlet or JSF FacesServlet, or through another thread-local entry-point.
	 * 
	 * @return <code>true</code> when request context filter has been initialized on the calling thread.
	 */
	public boolean isActive() {
		String METHOD_NAME = "isActive";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return isActive;
	}
	
	/**
	 * Allows other utilities to set the active status of this RequestContext.
	 * 
	 * <em>Use with caution, and always remember to reset the status to
	 * <code>false</code>!</em>
	 * 
	 * @param active the intended active status for this RequestContext
	 */
	public void setActive(boolean active) {
		String METHOD_NAME = "setActive";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		// Only initRequest, clearRequest or another call here changes this value.
		this.isActive = active;
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
}
