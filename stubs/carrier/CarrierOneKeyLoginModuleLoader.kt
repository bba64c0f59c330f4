/*
 * Stand-in for the carrier one-key login module (a carrier SDK that reads the SIM's phone number
 * through the mobile network operator; absent here, it is the host). It registers the one-key login
 * service the login code asks for, which answers "not available": there is no SIM or carrier network,
 * so the login pages fall back to their own phone-code login, as their code does.
 */
package carrier

import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.flow.MutableStateFlow

class CarrierOneKeyLoginModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance().put(
            ServiceProvider(OneKeyLoginAuthService::class.java, null, false, null, null, CarrierOneKeyLogin())
        )
    }
}

class CarrierOneKeyLogin : OneKeyLoginAuthService {
    override val uiStateFlow = MutableStateFlow(OneKeyLoginAuthService.UIState.Gone)
    override var uiDelegate: OneKeyLoginUIDelegate? = null
    override val isAvailable: Boolean get() = false

    /** No auth page can open without a carrier. */
    override fun launchAuthPage(listener: OneKeyAuthListener) {
        listener.onLaunchAuthPage(false)
    }

    override fun close() {
        uiStateFlow.value = OneKeyLoginAuthService.UIState.Gone
    }
}
