/*
 * Collects app-wide string settings in one singleton object: service base addresses, header values
 * and short name strings. Most entries are const val, inlined as compile-time constants wherever
 * they are used.
 */
package com.galrizo.utils

object AppConstants {

    const val BASE_URL = "https://app.example/api/Mobileapi/"
    const val BASE_LOCAL_URL = "http://192.168.250.87:8090/api/"
    const val HEADER = "application/json"
    const val HEADER_KEY = "YOUR_HEADER_KEY"
    const val headerOne = "application/json"
    const val headerTwo = "YOUR_HEADER_TWO_KEY"
    const val AUTHCODE_EXPIRED = "Authcode Expired"
    const val SessionToken = ""
    const val PUBLISHER_ID = ""
    const val TERMS_URL = "https://app.example/ContentPage/Index?model=1"

    /**
     * Unlike the entries around them, these three are var, so any code can reassign them at run
     * time and every later reader sees the new value.
     */
    var API_LANG_ID = "lang_id"
    var LANG_ID = "en"
    var API_KEY = ""
    const val THEAME = "Picsoo"
    const val IS_LOGIN = "isLogin"
    const val ISFROMEMAIL = "isFromEmail"
    const val UNIQUE_KEY = "uniquekey"
    const val PATIENT_ID = "patientID"
    const val Message = "Message"
    const val IsSuccess = "IsSuccess"
    const val Data = "Data"
    const val NAME = "name"
    const val TYPE = "type"
    const val Date = "date"
    const val Time = "time"
    const val SpecialistProfile = "specialistProfile"
    const val FreeSlot = "freeSlot"
    const val AppointmentType="AppointmentType"
}
