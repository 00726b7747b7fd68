/*
 * Converts app measurements to and from Google Fit DataPoints, and maps DataType names back to
 * DataType objects. createDataSetFromMeasurement takes a value, a unit code and a target type,
 * converts the value into Fit's units (kg, metres, °C, mmol/L), and fills a new point from the
 * given DataSet whose time interval ends at the timestamp. getMeasurementFromDataPoint reads a
 * point back into a list of floats, turning height into cm and distance into km; the other values
 * stay in Fit's units. getDataTypeFromName resolves a name and withholds the health types when
 * toWrite is true, and getIdFromDataPoint builds a key from the stream identifier and the
 * timestamp.
 */
package com.talveno.android.utils

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds only a companion object, so every helper is called on the class itself without an
 * instance.
 */
class GoogleFitHelper {


    companion object {

        /**
         * Creates a Google Fit DataPoint in the given DataSet from a given value.
         *
         * @param valueToTransform Measurement value that will be converted into the DataPoint
         * @param unitTypeCode String that indicated the Measurement value
         * @param toDataType DataType of the Measurement entered
         * @param dataSet Data Set that contains the Value
         * @param timeStamp Date when Value was input
         *
         * @return A DataPoint with the given information
         *
         */
        @Throws(Exception::class)
        fun createDataSetFromMeasurement(valueToTransform: Float, unitTypeCode: String, toDataType: DataType, dataSet: DataSet, timeStamp: Date): DataPoint
        {
            // The Calendar starts at timeStamp, which becomes the interval end; it is then moved
            // back 10 minutes for the start, so a 12:30 timestamp gives an interval of 12:20 to
            // 12:30.
            val defEndTime = Calendar.getInstance()
            defEndTime.time = timeStamp
            var endTime = defEndTime.timeInMillis
            defEndTime.add(Calendar.MINUTE, -10)
            val startTime = defEndTime.timeInMillis
            val dataPooint = dataSet.createDataPoint()
            dataPooint.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            Timber.d("Value to Transform: $valueToTransform // Unit type: $unitTypeCode // DataType: ${toDataType.name} // TimeStamp: $timeStamp")

            // Each branch sets the field that belongs to the type. A unit code that the branch
            // does not list throws, and the point is not returned.
            if(toDataType == DataType.TYPE_WEIGHT)
            {
                // Pounds are scaled to kilograms, so 150 lb is stored as about 68.04.
                when(unitTypeCode)
                {
                    "kg" -> dataPooint.getValue(Field.FIELD_WEIGHT).setFloat(valueToTransform)
                    "lb" -> dataPooint.getValue(Field.FIELD_WEIGHT).setFloat(valueToTransform*0.453592f)
                    else -> throw Exception("Unknown unitType")
                }

            }
            else if(toDataType == DataType.TYPE_BODY_FAT_PERCENTAGE)
            {
                // The percentage is stored as given, with no scaling.
                dataPooint.getValue(Field.FIELD_PERCENTAGE).setFloat(valueToTransform)
            }
            else if(toDataType == DataType.TYPE_HEIGHT)
            {
                Timber.d("ADDING HEIGHT")
                // Height is stored in metres: 180 cm becomes 1.8, and 70 in becomes 1.778.
                when(unitTypeCode)
                {
                    "cm" -> {
                        Timber.d("ADDING CM");
                        dataPooint.getValue(Field.FIELD_HEIGHT).setFloat(valueToTransform/100)
                    }
                    "in" -> dataPooint.getValue(Field.FIELD_HEIGHT).setFloat(valueToTransform*0.025400f)
                    else -> throw Exception("Unknown unitType")
                }

            }
            else if(toDataType == DataType.TYPE_HEART_RATE_BPM)
            {
                // Beats per minute are stored unchanged, whatever unitTypeCode holds.
                dataPooint.getValue(Field.FIELD_BPM).setFloat(valueToTransform)
            }
            else if(toDataType == DataType.TYPE_DISTANCE_DELTA)
            {
                // Distance is stored in metres: 5 km becomes 5000, and 3 mi becomes about 4828.
                when(unitTypeCode)
                {
                    "km" -> dataPooint.getValue(Field.FIELD_DISTANCE).setFloat(valueToTransform*1000)
                    "mi" -> dataPooint.getValue(Field.FIELD_DISTANCE).setFloat(valueToTransform*1609.34f)
                    else -> throw Exception("Unknown unitType")
                }

            }
            else if(toDataType == DataType.TYPE_MOVE_MINUTES)
            {
                // No field is set for move minutes; the length of the interval carries the value
                // instead. The Calendar was already moved back 10 minutes, so it is reset to
                // timeStamp before the new start is computed. For example, 25.7 truncates to 25,
                // so a 12:30 timestamp gives 12:05 to 12:30.
                defEndTime.time = timeStamp
                endTime = defEndTime.timeInMillis
                defEndTime.add(Calendar.MINUTE, (valueToTransform.toInt()*-1))  // interval starts valueToTransform minutes before the end
                dataPooint.setTimeInterval(defEndTime.timeInMillis, endTime, TimeUnit.MILLISECONDS)
            }
            else if(toDataType == HealthDataTypes.TYPE_BODY_TEMPERATURE)
            {
                // Fahrenheit is converted with (F-32)*5/9, so 98.6 becomes 37.0.
                when(unitTypeCode)
                {
                    "degC" -> dataPooint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).setFloat(valueToTransform)
                    "degF" -> dataPooint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).setFloat(((valueToTransform-32)*5)/9)
                    else -> throw Exception("Unknown unitType")
                }

            }
            else if(toDataType == HealthDataTypes.TYPE_BLOOD_PRESSURE)
            {
                // Blood pressure values are not written
            }
            else if(toDataType == HealthDataTypes.TYPE_BLOOD_GLUCOSE)
            {
                // mg/dL is scaled by 0.0555 into mmol/L, so 90 mg/dL becomes about 4.995.
                when(unitTypeCode)
                {
                    "mmol/L" -> dataPooint.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL).setFloat(valueToTransform)
                    "mg/dL" -> dataPooint.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL).setFloat(valueToTransform*0.055500f)
                    else -> throw Exception("Unknown unitType")
                }
            }
            else if(toDataType == HealthDataTypes.TYPE_OXYGEN_SATURATION)
            {
                // Oxygen saturation values are not written
            }
            else if(toDataType == DataType.TYPE_STEP_COUNT_DELTA)
            {
                // Steps are written as an int, so a fractional value is truncated: 1234.9 becomes
                // 1234.
                dataPooint.getValue(Field.FIELD_STEPS).setInt(valueToTransform.toInt())
            }
            else if(toDataType == HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE)
            {
                // Basal temperature uses the same body-temperature field and the same Celsius
                // conversion as the branch above.
                when(unitTypeCode)
                {
                    "degC" -> dataPooint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).setFloat(valueToTransform)
                    "degF" -> dataPooint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).setFloat(((valueToTransform-32)*5)/9)
                    else -> throw Exception("Unknown unitType")
                }
            }
            else
            {
                // Any type not listed above, including those that getDataTypeFromName can return,
                // ends here with an exception.
                throw Exception("Unknown DataType")
            }


            // For blood pressure and oxygen saturation, the point comes back with its 10-minute
            // interval but no field value.
            return dataPooint
        }


        /**
         * Creates a list of values from Google Fit's DataPoint.
         *
         * @param dataPoint DataPoint object obtained from Google Fit containing the measurement.
         *
         * @return List value representing the DataPoint that was passed by argument
         */
        fun getMeasurementFromDataPoint(dataPoint: DataPoint?): List<Float>? {

            // Stays null for types that the when has no branch for, such as move minutes or oxygen
            // saturation, and also when reading a field throws.
            var values: List<Float>? = null

            if(dataPoint == null)
            {
                return null
            }

            // Any exception is caught and ignored. Each assignment happens only after its getValue
            // call succeeds, so a failed read returns null.
            try {
                val dataType = dataPoint.dataType

                when(dataType)
                {
                    DataType.TYPE_WEIGHT -> values = listOf(dataPoint.getValue(Field.FIELD_WEIGHT).asFloat())
                    DataType.TYPE_BODY_FAT_PERCENTAGE -> values = listOf(dataPoint.getValue(Field.FIELD_PERCENTAGE).asFloat())
                    // Height is turned back from metres to centimetres (1.8 becomes 180), and
                    // distance from metres to kilometres. Weight, temperature and glucose are
                    // returned in Fit's units, not in the unit they were entered in.
                    DataType.TYPE_HEIGHT -> values = listOf(dataPoint.getValue(Field.FIELD_HEIGHT).asFloat()*100)
                    DataType.TYPE_HEART_RATE_BPM -> values = listOf(dataPoint.getValue(Field.FIELD_BPM).asFloat())
                    DataType.TYPE_DISTANCE_DELTA -> values = listOf(dataPoint.getValue(Field.FIELD_DISTANCE).asFloat()/1000)
                    HealthDataTypes.TYPE_BODY_TEMPERATURE -> values = listOf(dataPoint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).asFloat())
                    HealthDataTypes.TYPE_BLOOD_GLUCOSE -> values = listOf(dataPoint.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL).asFloat())
                    // The integer step count is widened to Float so it fits the list type.
                    DataType.TYPE_STEP_COUNT_DELTA -> values = listOf(dataPoint.getValue(Field.FIELD_STEPS).asInt().toFloat())
                    HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE -> values = listOf(dataPoint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).asFloat())
                    // Blood pressure is the only type that yields two values, in the order
                    // systolic then diastolic.
                    HealthDataTypes.TYPE_BLOOD_PRESSURE -> values = listOf( dataPoint.getValue(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC).asFloat(),  dataPoint.getValue(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC).asFloat())
                }
            }
            catch (ex : Exception)
            {
            }

            return values
        }

        /**
         * Gets an Object DataType from String name.
         *
         * @param dataTypeName String representation of the DataType to make the conversion for.
         * @param toWrite Whether if you want to get DataTypes that can be wrote or DataTypes that can only be read.
         * @return The corresponding Object from DataType class
         */
        fun getDataTypeFromName(dataTypeName: String?, toWrite: Boolean = false): DataType? {

            // Names are compared with ==, so a null name matches no branch and the function
            // returns null.
            if(dataTypeName == DataType.TYPE_WEIGHT.name)
            {
                return DataType.TYPE_WEIGHT
            }
            else if(dataTypeName == DataType.TYPE_BODY_FAT_PERCENTAGE.name)
            {
                return DataType.TYPE_BODY_FAT_PERCENTAGE
            }
            else if(dataTypeName == DataType.TYPE_HEIGHT.name)
            {
                return  DataType.TYPE_HEIGHT
            }
            else if(dataTypeName == DataType.TYPE_HEART_RATE_BPM.name)
            {
                return DataType.TYPE_HEART_RATE_BPM
            }
            else if(dataTypeName == DataType.TYPE_DISTANCE_DELTA.name)
            {
                return DataType.TYPE_DISTANCE_DELTA
            }
            else if(dataTypeName == DataType.TYPE_MOVE_MINUTES.name)
            {
                return DataType.TYPE_MOVE_MINUTES
            }
            else if(dataTypeName == HealthDataTypes.TYPE_BODY_TEMPERATURE.name && !toWrite)
            {
                return HealthDataTypes.TYPE_BODY_TEMPERATURE
            }
            else if(dataTypeName == HealthDataTypes.TYPE_BLOOD_PRESSURE.name && !toWrite)
            {
                return HealthDataTypes.TYPE_BLOOD_PRESSURE
            }
            else if(dataTypeName == HealthDataTypes.TYPE_BLOOD_GLUCOSE.name && !toWrite)
            {
                return HealthDataTypes.TYPE_BLOOD_GLUCOSE
            }
            else if(dataTypeName == HealthDataTypes.TYPE_OXYGEN_SATURATION.name)
            {
                // Oxygen saturation is not supported
            }
            else if(dataTypeName == DataType.TYPE_STEP_COUNT_DELTA.name)
            {
                return DataType.TYPE_STEP_COUNT_DELTA
            }
            else if(dataTypeName == HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE.name && !toWrite)
            {
                return HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE
            }

            // Reached for unknown names, for oxygen saturation (whose branch returns nothing), and
            // for health types when toWrite is true.
            return null

        }



        /**
         * Concatenates the stream identifier and the millisecond timestamp with no separator. Two
         * points from the same stream with the same timestamp therefore get the same id.
         */
        fun getIdFromDataPoint(dataPoint: DataPoint): String {
            var id = dataPoint.dataSource.streamIdentifier
            id = id + dataPoint.getTimestamp(TimeUnit.MILLISECONDS).toString()
            return id
        }

        /**
         * Returns the step-count type's name, which getDataTypeFromName maps back to
         * TYPE_STEP_COUNT_DELTA.
         */
        fun getGFStepId(): String {
            return DataType.TYPE_STEP_COUNT_DELTA.name
        }

    }

}
