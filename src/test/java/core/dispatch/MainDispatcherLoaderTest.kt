/*
 * Checks how MainDispatcherLoader and its helpers build the coroutine Main dispatcher and how they
 * report failures from handlers of undelivered elements. The first test launches a coroutine on
 * the loaded dispatcher and then drains the Robolectric main looper so the block runs on the main
 * thread. The second test drives a DispatcherFactory that throws and inspects the error dispatcher
 * it yields. The third calls invokeOrReport and onUndeliveredElement with a handler that always
 * throws.
 */
package core.dispatch

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class MainDispatcherLoaderTest {

    @Test
    fun loadsTheRegisteredMainLooperDispatcher() {
        val main = MainDispatcherLoader.mainDispatcher
        assertFalse(isMissingDispatcher(main))
        var looper: Looper? = null
        // launch only queues the block. It runs when the main looper is idled below, which is why
        // looper is compared only after idle().
        CoroutineScope(main).launch { looper = Looper.myLooper() }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), looper)
    }

    @Test
    fun failingFactoryGivesErrorDispatcherWithCauseAndHint() {
        val failure = RuntimeException("boom")
        val factory = object : DispatcherFactory {
            override fun createDispatcher(allFactories: List<DispatcherFactory>): MainCoroutineDispatcher = throw failure
            override fun loadPriority() = 1
            override fun hintOnError() = "try another"
        }
        // tryCreateDispatcher catches the factory's exception and returns an error dispatcher
        // instead of throwing.
        val dispatcher = tryCreateDispatcher(factory, listOf(factory))
        assertTrue(isMissingDispatcher(dispatcher))
        // The error dispatcher is its own immediate dispatcher.
        assertSame(dispatcher, dispatcher.immediate)
        try {
            // Any use of the error dispatcher throws IllegalStateException, with the factory's
            // failure as the cause and the factory's hint in the message.
            dispatcher.dispatch(EmptyCoroutineContext, Runnable { })
            fail()
        } catch (e: IllegalStateException) {
            assertSame(failure, e.cause)
            assertTrue(e.message!!.startsWith("Module with the Main dispatcher is missing"))
            assertTrue(e.message!!.contains("try another"))
        }
        try {
            // Without a cause the error dispatcher still throws, from isDispatchNeeded as well,
            // and the cause is null.
            createErrorDispatcher(null).isDispatchNeeded(EmptyCoroutineContext)
            fail()
        } catch (e: IllegalStateException) {
            assertNull(e.cause)
            assertTrue(e.message!!.startsWith("Module with the Main dispatcher is missing"))
        }
    }

    @Test
    fun undeliveredHandlerFailuresAreWrappedOrSuppressedAndReported() {
        val failure = IllegalArgumentException("bad")
        val handler: (String) -> Unit = { throw failure }
        // A handler that returns normally yields null, meaning there is nothing to report.
        assertNull(invokeOrReport({ _: String -> }, "a"))

        // A failing handler is wrapped in a new exception whose message names the element.
        val wrapped = invokeOrReport(handler, "a")!!
        assertSame(failure, wrapped.cause)
        assertEquals("Exception in undelivered element handler for a", wrapped.message)

        val earlier = UndeliveredElementException("earlier", RuntimeException())
        // When an earlier exception is given, the new failure is added to it as suppressed and the
        // earlier exception is returned.
        assertSame(earlier, invokeOrReport(handler, "b", earlier))
        assertSame(failure, earlier.suppressed.single())
        // When the failure is already the cause, a new exception is made
        val same = UndeliveredElementException("same", failure)
        assertTrue(invokeOrReport(handler, "c", same) !== same)

        val reported = mutableListOf<Throwable>()
        val context = CoroutineExceptionHandler { _, e -> reported += e }
        // onUndeliveredElement builds a function that takes a cause, runs the handler and sends
        // the wrapped failure to the context's CoroutineExceptionHandler.
        onUndeliveredElement(handler, "d", context)(RuntimeException("cancelled"))
        assertSame(failure, reported.single().cause)
    }
}
