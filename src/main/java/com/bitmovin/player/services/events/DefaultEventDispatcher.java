/*
 * Delivers player events to registered listeners, grouped by the listener interface each one
 * implements. Adding or removing a listener files a ListenerEntry with priority 0 or -1 under the
 * listener's first directly implemented interface. Dispatch takes that interface's list, finds its
 * handler method by reflection, caches the method per interface and calls it on each listener in
 * list order. The public methods are synchronized on the dispatcher, so listeners run while its
 * lock is held.
 */
package com.bitmovin.player.services.events;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.services.ScopedService;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEventDispatcher extends ScopedService implements EventDispatcher {
  private static final Logger logger = LoggerFactory.getLogger(DefaultEventDispatcher.class);
  /**
   * Keyed by listener interface; each list is ordered by listenerComparator.
   */
  private Map<Class, SortedList<ListenerEntry>> listenersByType;
  /**
   * One reflective handler per listener interface, filled on the first dispatch that finds a
   * match.
   */
  private Map<Class, Method> handlerMethods;
  private Comparator<ListenerEntry> listenerComparator = new Comparator<ListenerEntry>() {
    @Override
    public int compare(ListenerEntry e1, ListenerEntry e2) {
      // Entries for the same listener compare as 0; otherwise the higher priority sorts first,
      // e.g. e1 at 0 and e2 at -1 give -1 - 0 = -1, so e1 comes first. Equal priorities never
      // return 0, so distinct listeners at one priority are not treated as duplicates.
      if (e1.equals(e2))
        return 0;
      else if (e1.getPriority() == e2.getPriority())
        return 1;
      else
        return e2.getPriority() - e1.getPriority();
    }
  };

  public DefaultEventDispatcher() {
    super(EventDispatcher.class);
    this.listenersByType = new HashMap<>();
    this.handlerMethods = new HashMap<>();
  }

  @Override
  public synchronized <U extends BitmovinPlayerEvent, T extends EventListener<U>> void dispatch(Class<T> listenerType, U event) {
      notifyListeners(listenerType, event);
  }

  private  <U extends BitmovinPlayerEvent, T extends EventListener<U>> boolean notifyListeners(Class<T> listenerType, U event) {
    List<ListenerEntry> listeners = listenersByType.get(listenerType);

    if (listeners == null || listeners.isEmpty())
      return false;

    for (ListenerEntry entry : listeners) {
      // Stamped again before each listener, so each one sees the time of its own call.
      event.setTimestamp(System.currentTimeMillis());

      Method handlerMethod = null;
      try {
        // The lookup runs until a method is cached; when none matches, the thrown exception is
        // logged and the next listener tries the lookup again.
        if (!handlerMethods.containsKey(listenerType)) {
          // Handler name is derived from the interface name, e.g. OnPlayListener -> onPlay
          String className = listenerType.getSimpleName();

          String methodName = Character.toLowerCase(className.charAt(0)) + className.substring(1);
          // replace drops every occurrence of "Listener" in the name, not only the suffix.
          methodName = methodName.replace("Listener", "");

          for (Method method : listenerType.getMethods()) {
            if (methodName.equals(method.getName()) && method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
              handlerMethod = method;
              break;
            }
          }

          if (handlerMethod != null) {
            handlerMethods.put(listenerType, handlerMethod);
          } else {
            throw new NoSuchMethodException();
          }
        }

        handlerMethod = handlerMethods.get(listenerType);
        handlerMethod.invoke(entry.getListener(), event);
      } catch (Exception ex) {
        logger.debug("Could not call event method on listener", ex);
      }
    }

    return true;
  }

  @Override
  public synchronized void addListener(EventListener eventListener) {
    insertListener(0, eventListener);
  }

  @Override
  public synchronized void addLowPriorityListener(EventListener eventListener) {
    insertListener(-1, eventListener);
  }

  private void insertListener(int priority, EventListener eventListener) {
    // The key is the first interface the listener's own class declares, so it must be the same
    // Class that callers pass to dispatch; an interface implemented only by a superclass is not
    // returned here.
    Class type = eventListener.getClass().getInterfaces()[0];

    if (!listenersByType.containsKey(type)) {
      listenersByType.put(type, new SortedList<ListenerEntry>(listenerComparator));
    }
    listenersByType.get(type).add(new ListenerEntry(priority, eventListener));
  }

  @Override
  public synchronized void removeListener(EventListener eventListener) {
    removeListenerEntry(0, eventListener);
  }

  @Override
  public synchronized void removeLowPriorityListener(EventListener eventListener) {
    removeListenerEntry(-1, eventListener);
  }

  private void removeListenerEntry(int priority, EventListener eventListener) {
    Class type = eventListener.getClass().getInterfaces()[0];

    if (listenersByType.containsKey(type)) {
      // ListenerEntry equality looks only at the listener, so the priority given here does not
      // change which entry equals the probe.
      listenersByType.get(type).remove(new ListenerEntry(priority, eventListener));
    }
  }
}
