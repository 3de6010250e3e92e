/*
 * Acts as a no-argument factory function that builds a new ApplyRecordPresenter on each
 * invocation.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import com.jaltelio.company_client.ui.modular.common_functions.presenter.ApplyRecordPresenter

object ApplyRecordPresenterFactory: () -> ApplyRecordPresenter{
    override fun invoke() = ApplyRecordPresenter()
}
