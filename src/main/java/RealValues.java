class RealValues
{
    // Настраиваемы параметры
    int RPM;
    int Frequency;
    float RealAngle;
    float RequestedAngle;
    boolean RepeaterStatus;
    boolean UseMap;
    boolean GasState;  
    int LostSync;
    int SyncNoise;    
    float TPS_Adc_V; // Значение на АЦП в Volt
    float Vbatt_volt; // Напряжение на борту Volt
    int TPS_Porcent; // Положение дроссельной заслонки %
    /**
     * The panel shows this divided by 100 as bar, so 101 reads as 1.01.
     */
    int Map_kPa; // Давление в коллекторе
    
    ENUM_MoveTurnState MovTurnState;
    
    int Cam1_CurrentPhaseShiftAngle;
    int Cam2_CurrentPhaseShiftAngle;
    
    int EEP_ErrorCode;
    
    // Версия ПО
    int SoftwareVersion;
    int BoloVersion;
    
    int MoveSelect_int;
    
    // При отсутсвии связи с прошивкой флаг становится истиной
    boolean NoSignalFlag;
    
    // Версия железа и тип устройства
    float HW_Ver;
    char DevType;
    
    /**
     * Zero leaves the serial number cell empty on the panel.
     */
    int SerialNumber;
    int EEPROM_Struct_Version;
    
    
}
