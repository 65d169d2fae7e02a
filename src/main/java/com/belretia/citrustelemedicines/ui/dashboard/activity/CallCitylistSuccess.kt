/*
 * Handles a city-list response. When the message is "Success", it replaces the activity's city
 * models and appends their display texts to cityList. Otherwise it shows the server's message in a
 * retry dialog.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.belretia.citrustelemedicines.ui.dashboard.model.city.CityResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel

class CallCitylistSuccess(val activity: FamilyDoctorActivity) : (CityResponse) -> Unit {

    override fun invoke(resultCities: CityResponse) {
        activity.hideProgress()
        // This is an exact, case-sensitive comparison, so any other message goes to the dialog.
        if (resultCities.message == "Success") {
            activity.cityArrayList.clear()
            // Throws if response is null after a "Success" message; cityArrayList is cleared
            // first, so a second success replaces the models instead of adding to them.
            activity.cityArrayList.addAll(resultCities.response!!.cityList as ArrayList<CommonModel>)
            for (i in 0 until activity.cityArrayList.size) {
                activity.cityList.add(activity.cityArrayList[i].text)
            }
        } else {
            activity.showDialog { CityMessageDialog(this@CallCitylistSuccess, resultCities).invoke(this) }
        }
    }
}
