/*
 * Declares a Retrofit service for the app's server. Retrofit builds the implementation at runtime,
 * and each method becomes one HTTP request. The Retrofit instance's converter turns replies into
 * the obj model types, or leaves them as a raw ResponseBody. Reads fill path segments and queries
 * from their arguments, while writes send either model objects, which the converter serializes, or
 * a prepared RequestBody, which passes through unchanged. The interface holds no state, and each
 * call is independent. Methods returning a body type throw HttpException on a non-2xx status,
 * whereas those returning retrofit2.Response hand the status back to the caller.
 */
package ru.beltarel.agrohistory.net

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.obj.AdfsDetails
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.AgroperGroup
import ru.beltarel.agrohistory.obj.AgroperSubtype
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.obj.AppSettings
import ru.beltarel.agrohistory.obj.Cadaster
import ru.beltarel.agrohistory.obj.Cluster
import ru.beltarel.agrohistory.obj.Comment
import ru.beltarel.agrohistory.obj.Consignment
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.CropRotationItem
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CultureItem
import ru.beltarel.agrohistory.obj.CultureStyleItem
import ru.beltarel.agrohistory.obj.DirectoryItem
import ru.beltarel.agrohistory.obj.DiseaseFull
import ru.beltarel.agrohistory.obj.Fertilizer
import ru.beltarel.agrohistory.obj.FieldNote
import ru.beltarel.agrohistory.obj.FitanParam
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.FitanTemplateType
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.Fullness
import ru.beltarel.agrohistory.obj.GardeningCrop
import ru.beltarel.agrohistory.obj.GardeningDisease
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSeason
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GardeningTree
import ru.beltarel.agrohistory.obj.GardeningVariety
import ru.beltarel.agrohistory.obj.GeotiffType
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.obj.InventoryRequestRequest
import ru.beltarel.agrohistory.obj.Machine
import ru.beltarel.agrohistory.obj.MachinePosition
import ru.beltarel.agrohistory.obj.MachineType
import ru.beltarel.agrohistory.obj.MeasurementUnit
import ru.beltarel.agrohistory.obj.Meteo
import ru.beltarel.agrohistory.obj.QualityCriterion
import ru.beltarel.agrohistory.obj.QualityEvaluation
import ru.beltarel.agrohistory.obj.QualityEvaluationTypeRelation
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.obj.Region
import ru.beltarel.agrohistory.obj.Remaining
import ru.beltarel.agrohistory.obj.RemainingSend
import ru.beltarel.agrohistory.obj.RemainingSendForStock
import ru.beltarel.agrohistory.obj.SamplePointsFull
import ru.beltarel.agrohistory.obj.Seed
import ru.beltarel.agrohistory.obj.SoilProtection
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.obj.Techmap
import ru.beltarel.agrohistory.obj.ThumbnailRequest
import ru.beltarel.agrohistory.obj.Tool
import ru.beltarel.agrohistory.obj.TrackPointsWithParkings
import ru.beltarel.agrohistory.obj.User
import ru.beltarel.agrohistory.obj.Variety
import ru.beltarel.agrohistory.obj.VerminFull
import ru.beltarel.agrohistory.obj.WeedFull
import ru.beltarel.agrohistory.obj.Writeoff

/**
 * Annotation paths have no leading slash, so Retrofit resolves them against the base URL, keeping
 * its path; a leading slash would drop that path. Parameters bind to placeholders by name, not by
 * position, which is why several methods list their arguments in a different order from their
 * path.
 */
interface WebApi {

    /**
     * Авторизация на сервере.
     */
    @FormUrlEncoded
    @POST
    suspend fun login(
        @Url url: String,
        @Field("UserName") userName: String,
        @Field("Password") password: String,
        @Field("Background") background: Boolean
    )

    /**
     * Получение сведений о почве и погоде по указанному полю
     */
    @GET("meteo/{cropfieldId}")
    suspend fun getMeteo(
        @Path("cropfieldId") cropfieldId: String
    ): Meteo

    /**
     * Список культур
     * */
    @GET("crops/{modifiedId}/{limit}")
    suspend fun getCultures(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<CultureItem>

    /**
     * The identifier is fixed in the path, so this call takes no arguments and returns one
     * CultureItem rather than a list; an error status throws HttpException.
     */
    @GET("crops/00000000-0000-0000-0000-000000000000")
    suspend fun getCultureNotUsed(): CultureItem

    /**
     * Информация о текущем пользователе
     *
     */
    @GET("CurrentUser")
    suspend fun getCurrentUser(): retrofit2.Response<CurrentUser>

    /**
     * Информация о текущем пользователе
     *
     */
    @GET("CurrentUser")
    suspend fun getCurrentUser(@Header("Authorization") authHeader: String): retrofit2.Response<CurrentUser>

    /**
     * Запрос массива полей с сервера.
     * В ответ возвращается массив Cropfield с геометрией в формате GeoJSON
     *
     * @return cписок полей
     */
    @GET("cropfields/all/{year}/{modifiedId}/{limit}/{layerId}?useGeoJson=true")
    suspend fun getCropfields(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<Cropfield>

    /**
     * Запрос информации о поле с сервера по его идентификатору.
     */
    @GET("cropfields/{fieldId}?useGeoJson=true")
    suspend fun getCropfieldsByFeatureId(
        @Path("fieldId") featureId: String
    ): List<Cropfield>

    /**
     * The two postCropfield overloads differ only in whether the year goes into the path:
     * postCropfield(year, field) posts to Cropfields/{year} with the year as decimal digits, the
     * one-argument form to plain Cropfields.
     */
    @POST("Cropfields/{year}")
    suspend fun postCropfield(
        @Path("year") year: Int,
        @Body cropfield: Cropfield
    ): ResponseBody

    @POST("Cropfields")
    suspend fun postCropfield(
        @Body cropfield: Cropfield
    ): ResponseBody

    /**
     * Uses PUT on the same path as the one-argument post, so only the HTTP method tells the two
     * requests apart; the whole Cropfield is sent as the body.
     */
    @PUT("Cropfields")
    suspend fun putCropfield(
        @Body cropfield: Cropfield
    ): ResponseBody

    @POST("uploadimagesstore/getimage")
    suspend fun downloadGeotiff(
        @Body params: GeotiffDownloader.SingleGeotiffRequest
    ): ResponseBody

    /**
     * Запрос информации о снимках с сервера.
     */
    @POST("uploadimagesstore/getimagesinfo")
    suspend fun downloadGeotiffData(
        @Body params: SyncGeotiff.GeotiffFilter
    ): ResponseBody

    @GET
    @Streaming
    suspend fun getCustom(
        @Url url: String
    ): ResponseBody

    /**
     * A read sent as POST so the filter can travel in the body; the reply is converted into a list
     * of DirectoryItem.
     */
    @POST("Directories")
    suspend fun getDirectories(
        @Body param: SyncDirectories.DirectoriesRequestParam
    ): List<DirectoryItem>

    @GET("Directory/Types")
    suspend fun getDirectoryTypes(): List<SyncDirectories.DirectoryTypeItem>

    /**
     * Like the other endpoints that put modifiedId and limit in the path, both numbers are written
     * as decimal text: modifiedId 1500 and limit 200 request varieties/1500/200.
     */
    @GET("varieties/{modifiedId}/{limit}")
    suspend fun getVarieties(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Variety>

    /**
     * Mixes query and body: modifiedId 10 and limit 50 go out as
     * systemUsers?modifiedId=10&amountRows=50, while the prepared RequestBody is sent as is, so
     * the caller sets its content type.
     */
    @POST("systemUsers")
    suspend fun getSystemUsers(
        @Query("modifiedId") modifiedId: Long,
        @Query("amountRows") limit: Int,
        @Body body: RequestBody
    ): List<User>

    /**
     * Streamed like getMeteoHistory below: the reply is not parsed into models, so the caller
     * reads the raw stream and must close it.
     */
    @GET("ndvi/{year}/{modifiedId}/{limit}")
    @Streaming
    suspend fun getNdvi(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): ResponseBody

    @GET("MeteoHistory/{year}/{modifiedId}/{limit}")
    @Streaming
    suspend fun getMeteoHistory(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): ResponseBody

    @GET("uploadimagesstore/getmaptypes")
    suspend fun getGeotiffTypes(): List<GeotiffType>

    @GET("ApiDetails")
    suspend fun getAdfsDetails(): AdfsDetails

    @GET("seeds/{modifiedId}/{limit}")
    suspend fun getSeeds(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Seed>

    @GET("users/{modifiedId}/{limit}")
    suspend fun getUsers(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<User>

    @GET("fertilizers/{modifiedId}/{limit}")
    suspend fun getFertilizers(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Fertilizer>

    @GET("agroinstrument/{modifiedId}/{limit}")
    suspend fun getTools(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Tool>

    /**
     * The fixed AH-DEVICE-APP-VERSION header is added only to requests whose method carries this
     * annotation; here the Kotlin name limit binds to the amountRows segment.
     */
    @GET("v2/stocks/{modifiedId}/{amountRows}")
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    suspend fun getStocks(
        @Path("modifiedId") modifiedId: Long,
        @Path("amountRows") limit: Int
    ): List<Stock>

    @GET("MeasurementWorkUnits/{modifiedId}/{limit}")
    suspend fun getMeasurementUnits(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<MeasurementUnit>

    @GET("InspectionTemplates/v2/{modifiedId}/{limit}")
    suspend fun getFitanTemplates(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<FitanTemplate>

    @GET("InspectionTemplateTypes/{modifiedId}/{limit}")
    suspend fun getFitanTemplateTypes(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<FitanTemplateType>

    /**
     * Five segments in fixed order; layerId and userId are percent-encoded, so a slash inside
     * either becomes %2F instead of starting a new path segment.
     */
    @GET("InspectionTasks/v2/{year}/{modifiedId}/{limit}/{layerId}/{userId}")
    suspend fun getFitanTasks(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String,
        @Path("userId") userId: String
    ): List<FitanTask>

    @GET("InspectionParameters/{modifiedId}/{limit}")
    suspend fun getFitanParams(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<FitanParam>

    @GET("Inspections/v2/{year}/{modifiedId}/{limit}/{layerId}/{userId}")
    suspend fun getFitoanalizes(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String,
        @Path("userId") userId: String
    ): List<Fitoanalyze>

    /**
     * Here year is the last segment, after limit, unlike the Inspections calls above where it
     * leads; the placeholder names, not the argument order, decide placement.
     */
    @GET("InspectionRecommendations/{modifiedId}/{limit}/{year}")
    suspend fun getRecommendations(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("year") year: Int
    ): List<Recommendation>

    @GET("PlantDiseases/{modifiedId}/{limit}")
    suspend fun getDiseaseFull(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<DiseaseFull>

    @GET("Weeds/{modifiedId}/{limit}")
    suspend fun getWeedFull(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<WeedFull>

    @GET("Vermins/{modifiedId}/{limit}")
    suspend fun getVerminFull(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<VerminFull>

    @GET("regions")
    suspend fun getRegions(): List<Region>

    @GET("OperationGroups/{modifiedId}/{limit}")
    suspend fun getAgroperGroups(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<AgroperGroup>

    @GET("TreatmentSoil/v2/{modifiedId}/{limit}")
    suspend fun getAgroperSubtypes(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<AgroperSubtype>

    /**
     * The path puts limit before modifiedId while the arguments come in the opposite order;
     * Retrofit matches by name, so getCadasters(1500, 200) requests cadaster/v2/200/1500.
     */
    @GET("cadaster/v2/{limit}/{modifiedId}")
    suspend fun getCadasters(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Cadaster>

    @GET("AgrOperation/OperationTypes")
    suspend fun getAgroperTypes(): List<AgroperType>

    @GET("clusters")
    suspend fun getClusters(): List<Cluster>

    /**
     * The trailing true is a literal segment, so every request from this method ends in /true and
     * callers cannot change it.
     */
    @GET("agroperation/{year}/{modifiedId}/{limit}/{layerId}/true")
    suspend fun getAgropers(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<Agroper>

    /**
     * The agroper id goes in the journalId query parameter, for example
     * AgrOperationSamplePoints?journalId=abc, and the reply is a single SamplePointsFull object
     * rather than a list.
     */
    @GET("AgrOperationSamplePoints")
    suspend fun getSamplePoints(
        @Query("journalId") agroperId: String
    ): SamplePointsFull

    @GET("machines/{modifiedId}/{limit}")
    suspend fun getMachines(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<Machine>

    @GET("machines/types")
    suspend fun getMachinesTypes(): List<MachineType>

    @GET("Inventory/WriteOffs/{modifiedId}/{limit}/{year}")
    suspend fun getWriteoffs(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("year") year: Int): List<Writeoff>

    @GET("Inventory/Consignments/{modifiedId}/{limit}/{year}")
    suspend fun getConsignments(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("year") year: Int): List<Consignment>

    @GET("v2/stocks/fullness/list")
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    suspend fun getFullness(): List<Fullness>

    /**
     * Unlike getFullness above, this request carries no version header from this interface and
     * passes the stock id as the id query parameter, for example v2/stocks/fullness?id=abc.
     */
    @GET("v2/stocks/fullness")
    suspend fun getFullnessForStockByStockId(
        @Query("id") stockId: String
    ): List<Fullness>

    @GET("v2/stocks/Remainings/{stockId}")
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    suspend fun getRemainingsByStockId(
        @Path("stockId") stockId: String
    ): List<Remaining>

    /**
     * Both ids become percent-encoded path segments, stockId first and then stockItemId; the reply
     * is converted into Stock objects, the same type getStocks returns.
     */
    @GET("v2/stocks/Movements/{stockId}/{stockItemId}")
    suspend fun getMovementsByStockId(
        @Path("stockId") stockId: String,
        @Path("stockItemId") stockItemId: String
    ): List<Stock>

    /**
     * With no parameters, Retrofit sends this POST with an empty body; only the reply is
     * converted.
     */
    @POST("v2/stocks/Movements")
    suspend fun postMovementsOnStock(): List<Stock>

    @GET("FitoanalizesNew/Comments/{modifiedId}/{limit}")
    suspend fun getComments(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int): List<Comment>

    /**
     * A search sent as POST with the filter object as its body, returning the InventoryRequest
     * list from the reply.
     */
    @POST("Inventory/Requests/search")
    suspend fun getInventoryRequests(
        @Body request: InventoryRequestRequest): List<InventoryRequest>

    @GET("v2/stocks/{stockId}")
    suspend fun getStockById(
        @Path("stockId") stockId: String
    ): Stock

    @POST
    suspend fun downloadThumbnails(
        @Url url: String,
        @Body params: ThumbnailRequest
    ): ResponseBody

    /**
     * Returning retrofit2.Response means a 4xx or 5xx reply does not throw; the caller checks
     * isSuccessful and can read errorBody on failure. The RemainingSend list is serialized as one
     * body.
     */
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    @PATCH("v2/stocks/Remainings/{stockId}")
    suspend fun updateRemainingsByStockId(
        @Path("stockId") stockId: String,
        @Body remaining: List<RemainingSend>
    ): retrofit2.Response<ResponseBody>

    /**
     * Same Response wrapper as above but without the version header; the id goes into the path and
     * the RemainingSendForStock list forms the PATCH body.
     */
    @PATCH("v2/AgrOperationUnits/{id}")
    suspend fun updateOperationById(
        @Path("id") operationId: String,
        @Body operations: List<RemainingSendForStock>
    ): retrofit2.Response<ResponseBody>

    @Streaming
    @GET("Ndvi/Archive/{year}/{modifiedId}/{limit}")
    suspend fun downloadNdviZip(
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): ResponseBody

    @Multipart
    @POST
    suspend fun sendToStorage(
        @Url url: String,
        @Part file: MultipartBody.Part,
    ): ResponseBody

    /**
     * Unlike sendToStorage, this sends the image as the raw request body rather than as multipart,
     * with the image id as the only path segment.
     */
    @POST("ImagesStore/{imageId}")
    suspend fun sendImageOld(
        @Path("imageId") imageId: String,
        @Body image: RequestBody,
    ): ResponseBody

    /**
     * Отправка нового объекта на сервер по указанному адресу.
     */
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    @POST
    suspend fun postSyncableObject(
        @Url url: String,
        @Body syncableObject: RequestBody,
    ): ResponseBody

    /**
     * Обновление объекта на сервере по указанному адресу.
     */
    @PUT
    suspend fun putSyncableObject(
        @Url url: String,
        @Body syncableObject: RequestBody,
    ): ResponseBody

    /**
     * PATCH variant of the generic syncable calls: it takes the same url and RequestBody pair as
     * postSyncableObject and putSyncableObject, and only the method differs. Of these calls, only
     * the POST carries the version header.
     */
    @PATCH
    suspend fun patchSyncableObject(
        @Url url: String,
        @Body syncableObject: RequestBody,
    ): ResponseBody

    @DELETE
    suspend fun deleteSyncableObject(
        @Url url: String
    ): ResponseBody

    /**
     * Same shape as getCustom: an absolute or relative url, and a streamed body that the caller
     * must read and close.
     */
    @GET
    @Streaming
    suspend fun downloadMediaFile(
        @Url url: String
    ): ResponseBody

    /**
     * The Stock is serialized as the body; patchStock below sends the same type to the same path
     * with PATCH.
     */
    @POST("v2/stocks")
    suspend fun postStock(
        @Body stock: Stock): ResponseBody

    @PATCH("v2/stocks")
    suspend fun patchStock(
        @Body stock: Stock): ResponseBody

    /**
     * POST with only a path id, so Retrofit sends an empty body; unlike postStock, the reply is
     * parsed into a Stock.
     */
    @POST("v2/stocks/restore/{id}")
    suspend fun restoreDeletedStocks(
        @Path("id") stockId: String,
         ): Stock

    /**
     * The Response wrapper means a failed delete returns normally with its status code instead of
     * throwing, so the caller checks isSuccessful.
     */
    @DELETE("v2/stocks/{stockId}")
    @Headers("AH-DEVICE-APP-VERSION: 1.5.4.126")
    suspend fun deleteStockById(
        @Path("stockId") stockId: String): retrofit2.Response<ResponseBody>

    // DELETE with a request body must be declared via @HTTP
    @HTTP(method = "DELETE", path = "v2/stocks/StorageSpaces", hasBody = true)
    suspend fun deleteStoragesByIds(
        @Body stockIds: List<String>): ResponseBody

    @GET("FieldNotes/{modifiedId}/{limit}")
    suspend fun getFieldNotes(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<FieldNote>

    @GET("WorkQuality/Criteria")
    suspend fun getQeCriteria(): List<QualityCriterion>

    @GET("WorkQuality/WorkQualityTypeRelations")
    suspend fun getQeTypedRelations(): List<QualityEvaluationTypeRelation>

    /**
     * layerId leads this path, followed by year, modifiedId and limit; placement follows the
     * placeholder names, so getQe("l1", year, 1500, 200) requests
     * WorkQuality/Inspections/l1/{year}/1500/200.
     */
    @GET("WorkQuality/Inspections/{layerId}/{year}/{modifiedId}/{limit}")
    suspend fun getQe(
        @Path("layerId") layerId: String,
        @Path("year") year: Int,
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<QualityEvaluation>

    /**
     * body() is null when the status is not 2xx, so callers check isSuccessful before using the
     * AppSettings.
     */
    @GET("Infrastructure/AppSettings")
    suspend fun getServerSettings(): retrofit2.Response<AppSettings>

    @GET("croprotation/v2/{modifiedId}/{limit}/{layerId}")
    suspend fun getCropRotation(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<CropRotationItem>

    @GET("Styles/{modifiedId}/{limit}")
    suspend fun getCulturesStyles(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<CultureStyleItem>

    @GET("soilProtection/{modifiedId}/{limit}")
    suspend fun getSoilProtections(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<SoilProtection>

    /**
     * The query string is part of the fixed path, so every request sends includeDeleted=true;
     * Retrofit still fills the placeholders before the question mark as usual.
     */
    @GET("TechMaps/{modifiedId}/{limit}?includeDeleted=true")
    suspend fun getTechmaps(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<Techmap>

    @GET("ControlActs/{modifiedId}/{limit}")
    suspend fun getControlActs(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<ControlAct>

    @GET("gardening/Crops/{modifiedId}/{limit}")
    suspend fun getGardeningCrops(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<GardeningCrop>

    @GET("gardening/Varieties/{modifiedId}/{limit}")
    suspend fun getGardeningVarieties(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<GardeningVariety>

    @GET("gardening/Styles/{modifiedId}/{limit}")
    suspend fun getGardeningStyles(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int
    ): List<CultureStyleItem>

    /**
     * The TreeFields, TreeSections, TreeRows and Trees calls share one shape: modifiedId, then
     * limit, then layerId as the last, percent-encoded segment.
     */
    @GET("gardening/TreeFields/{modifiedId}/{limit}/{layerId}")
    suspend fun getGardeningFields(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<GardeningField>

    @GET("gardening/TreeSections/{modifiedId}/{limit}/{layerId}")
    suspend fun getGardeningSections(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<GardeningSection>

    @GET("gardening/TreeRows/{modifiedId}/{limit}/{layerId}")
    suspend fun getGardeningRows(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<GardeningRow>

    @GET("gardening/Trees/{modifiedId}/{limit}/{layerId}")
    suspend fun getGardeningTrees(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<GardeningTree>

    @GET("GardeningSeasons")
    suspend fun getGardeningSeasons(): List<GardeningSeason>

    /**
     * Diseases, damages, vermin and weeds all convert into GardeningDisease, so the type alone
     * does not tell which endpoint a list came from; the caller has to keep track of that.
     */
    @GET("gardening/Diseases/{modifiedId}/{limit}")
    suspend fun getGardeningDiseases(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<GardeningDisease>

    @GET("gardening/Damages/{modifiedId}/{limit}")
    suspend fun getGardeningDamages(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<GardeningDisease>

    @GET("gardening/Vermins/{modifiedId}/{limit}")
    suspend fun getGardeningVermin(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<GardeningDisease>

    @GET("gardening/Weeds/{modifiedId}/{limit}")
    suspend fun getGardeningWeeds(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
    ): List<GardeningDisease>

    @GET("gardening/Inspections/{modifiedId}/{limit}/{layerId}")
    suspend fun getGardeningFitans(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("layerId") layerId: String
    ): List<GardeningFitan>

    /**
     * Метод удаления fcm @token для пуш-уведомлений.
     *
     * @param token токен пользователя.
     */
    @DELETE("FcmServer")
    fun deleteFcmToken(@Query("id") token: String): Call<ResponseBody>

    /**
     * Метод добавления fcm @token для пуш-уведомлений.
     *
     */
    @POST("FcmServer")
    suspend fun postFcmToken(@Body body: RequestBody): ResponseBody

    /**
     * Метод добавления fcm @token для пуш-уведомлений.
     *
     */
    @PUT("FcmServer")
    suspend fun putFcmToken(@Body body: RequestBody): ResponseBody

    /**
     * The date strings go into the path unchanged apart from percent-encoding, so the caller sets
     * their format; a slash inside one would be escaped rather than split the path.
     */
    @GET("monitoring/v2/Track/{machineId}/{dateStart}/{dateEnd}")
    suspend fun getMonitoringTrack(
        @Path("machineId") machineId: String,
        @Path("dateStart") dateStart: String,
        @Path("dateEnd") dateEnd: String): TrackPointsWithParkings

    /**
     * intervalHours becomes the interval query value: 24 gives monitoring/LiveData?interval=24.
     */
    @GET("monitoring/LiveData")
    suspend fun getMonitoringLiveData(
        @Query("interval") intervalHours: Int
    ): List<MachinePosition>

    /**
     * The path puts year first while the arguments list it last; binding is by name, so
     * getCropPiles(1500, 200, year) requests CropPiles/{year}/1500/200.
     */
    @GET("CropPiles/{year}/{modifiedId}/{limit}")
    suspend fun getCropPiles(
        @Path("modifiedId") modifiedId: Long,
        @Path("limit") limit: Int,
        @Path("year") year: Int
    ): List<CropPile>

    /**
     * This call requests one path segment after CropPiles, where getCropPiles sends three; the
     * reply is converted into a single CropPile.
     */
    @GET("CropPiles/{id}")
    suspend fun getCropPile(
        @Path("id") id: String): CropPile
}
