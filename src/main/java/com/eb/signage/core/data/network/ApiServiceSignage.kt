package com.eb.signage.core.data.network

import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageClaimStatus
import com.eb.signage.core.data.model.SignagePlayerBootstrap
import com.eb.signage.core.data.model.SignageRegisterResponse
import com.eb.signage.core.data.model.SignageStandaloneRegisterRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Endpoints del producto signage.
 *
 * Rutas (relativas a la URL base /api/):
 *   GET  public/signage/player/bootstrap
 *   GET  public/signage/player/claim-status
 *   POST public/signage/player/register-standalone
 */
interface ApiServiceSignage {

    /**
     * Bootstrap inicial de la app Signage para la organización y el device dados.
     */
    @GET("public/signage/player/bootstrap")
    suspend fun bootstrap(
        @Query("org")    org: String,
        @Query("device") device: String
    ): Response<ApiResponseDto<SignagePlayerBootstrap>>

    /**
     * Consultar el estado de reclamación de este device.
     */
    @GET("public/signage/player/claim-status")
    suspend fun claimStatus(
        @Query("device") device: String
    ): Response<ApiResponseDto<SignageClaimStatus>>

    /**
     * Registro standalone de un device.
     *
     * Respuesta en data:
     *   { orgName, deviceId, uniqueCode, pairingCode, deviceKindLabel, registered }
     */
    @POST("public/signage/player/register-standalone")
    suspend fun registerStandalone(
        @Body body: SignageStandaloneRegisterRequest
    ): Response<ApiResponseDto<SignageRegisterResponse>>
}
