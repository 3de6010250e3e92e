package com.jaltelio.company_client.ui.rxPermissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Local copy of RxPermissions: asks for runtime permissions from a fragment and answers true when
 * every one is granted. Granted ones answer at once; otherwise a headless child fragment asks.
 */
class RxPermissions(private val fragment: Fragment) {

    fun request(vararg permissions: String): Observable<Boolean> {
        val context = fragment.requireContext()
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val asker = PermissionsFragment()
        fragment.childFragmentManager.beginTransaction().add(asker, TAG).commitNow()
        asker.requestPermissions(permissions, REQUEST_CODE)
        return asker.result
    }

    class PermissionsFragment : Fragment() {
        val result: PublishSubject<Boolean> = PublishSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
