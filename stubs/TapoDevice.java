// Stand-in for the TAPO device, not its firmware: a plain simulation that speaks the program's
// serial protocol (../shared/device-protocol.md) from its own state, so the program can be tried
// and tested without the hardware. Run: java stubs/TapoDevice.java <device side of the pty> [VER]
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TapoDevice
{
    // Identity and versions
    int Ver = 2050, Vbl = 3, Epve = 3;
    int Ser = 123, Hwv = 215, Dat = 2411, Typ = 1;

    // Settings, as INIT reports them
    int Mov, Gsd, Fang, Cam1, Cam2, Ph1, Ph2, Ph1f, Ph2f, Ph1l, Ph2l, Cradp, Vhal, Gas, Adp, Aspd, Tmin, Tmax, Sas, UseMap;
    String Info = "";
    List<int[]> RpmMap, TpsMap, MapMap;
    byte[] Eeprom = new byte[32768];

    // Scanned patterns, null until scanned
    String CrankScan, CrankPhase, Cam1Pattern, Cam2Pattern;

    boolean Awake, Bootloader, SendRes;
    volatile boolean EepReading;
    long StartMs = System.currentTimeMillis();
    int RealAngle;

    // The engine idles at 800 RPM and revs up to EngineTopRpm and back every EngineCycleMs.
    final int EngineIdleRpm = 800, EngineTopRpm = 1800, EngineCycleMs = 20000;

    final BlockingQueue<String> TxQueue = new ArrayBlockingQueue<>(600);
    final ScheduledExecutorService Timers = Executors.newScheduledThreadPool(2);

    public static void main(String[] args) throws IOException
    {
        TapoDevice dev = new TapoDevice();
        if (args.length > 1) dev.Ver = Integer.parseInt(args[1]);
        dev.FactorySettings();
        dev.Run(args[0]);
    }

    void FactorySettings()
    {
        Mov = 2; Gsd = 5000; Fang = 1200; Cam1 = 0; Cam2 = 0; Ph1 = 0; Ph2 = 0; Ph1f = 0; Ph2f = 0;
        Ph1l = 100; Ph2l = 100; Cradp = 0; Vhal = 5; Gas = 1; Adp = 10; Aspd = 5; Tmin = 100; Tmax = 800; Sas = 0; UseMap = 1;
        Info = "";
        RpmMap = ParsePairs("500:0,8000:0");
        TpsMap = ParsePairs("0:100,1000:100");
        MapMap = ParsePairs("0:100,4000:100");
        CrankScan = CrankPhase = Cam1Pattern = Cam2Pattern = null;
        java.util.Arrays.fill(Eeprom, (byte) 0xFF);
    }

    void Run(String path) throws IOException
    {
        OutputStream out = new FileOutputStream(path);
        InputStream in = new FileInputStream(path);
        // The writer alone may block on the port; everyone else only offers to the bounded queue,
        // so messages that cannot be written are dropped instead of stalling the device.
        Thread writer = new Thread(() -> {
            try
            {
                while (true)
                {
                    out.write(TxQueue.take().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
            catch (IOException | InterruptedException e)
            {
                System.exit(1);
            }
        });
        writer.setDaemon(true);
        writer.start();
        Timers.scheduleAtFixedRate(this::Notify, 150, 150, TimeUnit.MILLISECONDS);
        Timers.scheduleAtFixedRate(this::Ping, 400, 400, TimeUnit.MILLISECONDS);

        StringBuilder frame = null;
        int b;
        while ((b = in.read()) >= 0)
        {
            if (b == '&') frame = new StringBuilder();
            else if (b == '#' && frame != null)
            {
                Frame(frame.toString());
                frame = null;
            }
            else if (frame != null) frame.append((char) b);
        }
    }

    void Send(String key, String payload)
    {
        // The program needs KEY=payload with a non-empty payload; "@#" ends each message.
        if (payload == null || payload.isEmpty()) return;
        TxQueue.offer(key + "=" + payload + "@#");
    }

    void Log(String text)
    {
        // The program splits on '=', so the log text carries none.
        Send("LOG", text.replace('=', ':').replace("@#", ""));
    }

    synchronized void Frame(String frame)
    {
        int crcPos = frame.lastIndexOf("<CRC>");
        if (crcPos < 0) return;
        String text = frame.substring(0, crcPos);
        int sum = 0;
        for (byte c : text.getBytes(StandardCharsets.ISO_8859_1)) sum += c;
        boolean ok;
        try
        {
            ok = Integer.parseInt(frame.substring(crcPos + 5)) == (sum & 0xFF);
        }
        catch (NumberFormatException e)
        {
            ok = false;
        }
        if (!ok)
        {
            Send("UART", "NAK");
            return;
        }
        Awake = true;
        if (!text.equals("DTR") && !text.startsWith("EEPWLN=") && !text.startsWith("UPD=ID=3")) Log("RX " + text);
        try
        {
            Command(text);
        }
        catch (RuntimeException e)
        {
            Log("ERR " + text);
        }
    }

    void Command(String text)
    {
        int eq = text.indexOf('=');
        String cmd = eq < 0 ? text : text.substring(0, eq);
        String arg = eq < 0 ? "" : text.substring(eq + 1);
        switch (cmd)
        {
            case "DTR": break;
            case "START": SendStart(); break;
            case "MOVE": Mov = List.of("OFF", "ON", "AUTO").indexOf(arg); break;
            case "ANGL": Fang = Integer.parseInt(arg) * 100; break;
            case "GSD": Gsd = Integer.parseInt(arg); break;
            case "ASPD": Aspd = Integer.parseInt(arg); break;
            case "ADOP": Adp = Integer.parseInt(arg); break;
            case "SAS": Sas = Integer.parseInt(arg); break;
            case "VHAL": Vhal = Integer.parseInt(arg); break;
            case "GAS": Gas = arg.equals("HIGH") ? 1 : 0; break;
            case "CRADP": Cradp = arg.equals("ENABLE") ? 1 : 0; break;
            case "PH1L": Ph1l = Integer.parseInt(arg); break;
            case "PH2L": Ph2l = Integer.parseInt(arg); break;
            case "CAM1": Cam(1, arg); break;
            case "CAM2": Cam(2, arg); break;
            case "RMAP": RpmMap = MapCommand(arg, "RPMMAP", RpmMap); break;
            case "TMAP": TpsMap = MapCommand(arg, "TPSMAP", TpsMap); break;
            case "MMAP": MapMap = MapCommand(arg, "MAPMAP", MapMap); break;
            case "TPS":
                if (arg.equals("SET_MIN")) { Tmin = TpsRaw(); Send("TPSVAL", "{\"MIN\":" + Tmin + "}"); }
                if (arg.equals("SET_MAX")) { Tmax = TpsRaw(); Send("TPSVAL", "{\"MAX\":" + Tmax + "}"); }
                break;
            case "TPMIN": Tmin = Integer.parseInt(arg); break;
            case "TPMAX": Tmax = Integer.parseInt(arg); break;
            case "SCN": CrankScan(Integer.parseInt(arg)); break;
            case "CRANCK":
                Send("CCRD", "{\"CRT\":" + (CrankScan == null ? 0 : 58) + ",\"CAM1T\":" + (Cam1Pattern == null ? 0 : 2)
                        + ",\"CAM2T\":" + (Cam2Pattern == null ? 0 : 4) + "}");
                break;
            case "INFO": Info = arg; break;
            case "SER": Ser = Integer.parseInt(arg); break;
            case "HWV": Hwv = Integer.parseInt(arg); break;
            case "DAT": Dat = Integer.parseInt(arg); break;
            case "DEFAULT":
                FactorySettings();
                SendRes = true;
                Timers.schedule(this::SendStart, 1500, TimeUnit.MILLISECONDS);
                break;
            case "EEPREAD": EepRead(); break;
            case "EEPRABORT": EepReading = false; break;
            case "EEPWLN":
                if (StoreRecord(arg)) Send("EEPACK", "OK");
                break;
            case "UPD": Bootloader(arg); break;
            default: Log("UNKNOWN " + cmd);
        }
    }

    synchronized void SendStart()
    {
        String init = "{\"MOV\":" + Mov + ",\"GSD\":" + Gsd + ",\"FANG\":" + Fang + ",\"EPVE\":" + Epve
                + ",\"CAM1\":" + Cam1 + ",\"CAM2\":" + Cam2 + ",\"PH1\":" + Ph1 + ",\"PH2\":" + Ph2
                + ",\"PH1F\":" + Ph1f + ",\"PH2F\":" + Ph2f + ",\"PH1L\":" + Ph1l + ",\"PH2L\":" + Ph2l
                + ",\"CRADP\":" + Cradp + ",\"VHAL\":" + Vhal + ",\"GAS\":" + Gas + ",\"ADP\":" + Adp
                + ",\"ASPD\":" + Aspd + ",\"TMIN\":" + Tmin + ",\"TMAX\":" + Tmax + ",\"SAS\":" + Sas
                + ",\"SER\":" + Ser + ",\"TYP\":" + Typ + ",\"HWV\":" + Hwv + ",\"DAT\":" + Dat
                + ",\"FUN\":1,\"LOK\":1,\"NEGM\":1" + (SendRes ? ",\"RES\":1" : "") + "}";
        SendRes = false;
        Send("INIT", init);
        Send("RPMMAP", MapJson(RpmMap));
        Send("TPSMAP", MapJson(TpsMap));
        Send("MAPMAP", MapJson(MapMap));
        Send("INFO", Info);
        if (CrankPhase != null) Send("PHAN", CrankPhase);
        if (Cam1Pattern != null) Send("PHAN", Cam1Pattern);
        if (Cam2Pattern != null) Send("PHAN", Cam2Pattern);
    }

    void Cam(int cam, String arg)
    {
        switch (arg)
        {
            case "ENABLE": case "DISABLE":
                if (cam == 1) Cam1 = arg.equals("ENABLE") ? 1 : 0; else Cam2 = arg.equals("ENABLE") ? 1 : 0;
                break;
            case "PHEN": case "PHDIS":
                if (cam == 1) Ph1 = arg.equals("PHEN") ? 1 : 0; else Ph2 = arg.equals("PHEN") ? 1 : 0;
                break;
            case "FAST": case "SLOW":
                if (cam == 1) Ph1f = arg.equals("FAST") ? 1 : 0; else Ph2f = arg.equals("FAST") ? 1 : 0;
                break;
            case "SCAN":
                Timers.schedule(() -> CamScan(cam), 800, TimeUnit.MILLISECONDS);
                break;
            case "GET":
                String pattern = cam == 1 ? Cam1Pattern : Cam2Pattern;
                if (pattern != null) Send("PHAN", pattern);
                else Send("SCCAM" + cam, "NO_PATTERN");
                break;
            default: Log("UNKNOWN CAM" + cam + " " + arg);
        }
    }

    synchronized void CamScan(int cam)
    {
        // A cam is measured against the crank wheel, so it cannot be scanned before the crank.
        if (CrankScan == null)
        {
            Send("SCCAM" + cam, "NO_CRANK");
            return;
        }
        // Cam 1 has one tooth over the cycle, cam 2 two; angles in tenths of a degree.
        String pattern = cam == 1
                ? PatternJson(0, new int[] { 1800, 1800 }, new int[] { 1, 0 })
                : PatternJson(2, new int[] { 600, 1200, 600, 1200 }, new int[] { 1, 0, 1, 0 });
        if (cam == 1) Cam1Pattern = pattern; else Cam2Pattern = pattern;
        Send("CAM", "GRAPH=" + pattern.substring(0, pattern.length() - 1) + ",\"MSG\":1}");
    }

    void CrankScan(int rpm)
    {
        Timers.schedule(() -> {
            synchronized (this)
            {
                if (rpm > EngineTopRpm)
                {
                    Send("SCCR", "FAIL");
                    return;
                }
                // A 60-2 wheel: 58 teeth of one period (in tenths) at 50 % duty, the last one
                // spanning the gap of three periods.
                List<Integer> periods = new ArrayList<>(), duties = new ArrayList<>();
                int[] angles = new int[116], states = new int[116];
                for (int i = 0; i < 58; i++)
                {
                    periods.add(i == 57 ? 30 : 10);
                    duties.add(i == 57 ? 17 : 50);
                    angles[2 * i] = 30;
                    angles[2 * i + 1] = i == 57 ? 150 : 30;
                    states[2 * i] = 1;
                    states[2 * i + 1] = 0;
                }
                CrankScan = "{\"TP\":60,\"AT\":58,\"PR\":\"" + periods.toString().replace(" ", "") + "\",\"DT\":\""
                        + duties.toString().replace(" ", "") + "\"}";
                CrankPhase = PatternJson(1, angles, states);
                Send("SCRE", CrankScan);
                Send("PHAN", CrankPhase);
            }
        }, 1200, TimeUnit.MILLISECONDS);
    }

    static String PatternJson(int id, int[] angles, int[] states)
    {
        return "{\"ID\":" + id + ",\"NUM\":" + angles.length + ",\"ANG\":\"" + java.util.Arrays.toString(angles).replace(" ", "")
                + "\",\"ST\":\"" + java.util.Arrays.toString(states).replace(" ", "") + "\"}";
    }

    List<int[]> MapCommand(String arg, String answerKey, List<int[]> map)
    {
        if (arg.startsWith("MAP=[")) return ParsePairs(arg.substring(5, arg.length() - 1));
        if (arg.equals("GET")) Send(answerKey, MapJson(map));
        if (arg.startsWith("USE="))
        {
            int use = Integer.parseInt(arg.substring(4));
            UseMap = use == 1 ? 1 - UseMap : use == 2 ? 1 : 0;
        }
        return map;
    }

    static List<int[]> ParsePairs(String text)
    {
        List<int[]> map = new ArrayList<>();
        for (String pair : text.split(","))
        {
            String[] xy = pair.split(":");
            map.add(new int[] { Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()) });
        }
        return map;
    }

    static String MapJson(List<int[]> map)
    {
        StringBuilder ar = new StringBuilder();
        for (int[] p : map) ar.append(ar.length() == 0 ? "" : ",").append("[").append(p[0]).append(",").append(p[1]).append("]");
        return "{\"POI\":" + map.size() + ",\"AR\":\"[" + ar + "]\"}";
    }

    /** Linear between the points, held flat outside them. */
    static double Interpolate(List<int[]> map, double x)
    {
        if (x <= map.get(0)[0]) return map.get(0)[1];
        for (int i = 1; i < map.size(); i++)
        {
            int[] a = map.get(i - 1), b = map.get(i);
            if (x <= b[0]) return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
        }
        return map.get(map.size() - 1)[1];
    }

    // The engine
    double Load()
    {
        double t = (System.currentTimeMillis() - StartMs) % EngineCycleMs / (double) EngineCycleMs;
        return (1 - Math.cos(2 * Math.PI * t)) / 2;
    }

    int Rpm() { return (int) (EngineIdleRpm + (EngineTopRpm - EngineIdleRpm) * Load()); }

    /** Throttle sensor, in 1/1000 of 5.7 V. */
    int TpsRaw() { return (int) (100 + 700 * Load()); }

    synchronized void Notify()
    {
        if (!Awake || Bootloader) return;
        int rpm = Rpm(), raw = TpsRaw(), kpa = (int) (30 + 70 * Load());
        int tpr = Tmax > Tmin ? Math.max(0, Math.min(100, (raw - Tmin) * 100 / (Tmax - Tmin))) : 0;
        int tmul = (int) Interpolate(TpsMap, tpr * 10), mmul = (int) Interpolate(MapMap, kpa * 10);
        int exan = UseMap != 0 ? (int) (Interpolate(RpmMap, rpm) * 100 * tmul / 100 * mmul / 100) : Fang;
        // The real angle follows the requested one by at most Aspd degrees each notification.
        int step = Math.max(1, Aspd) * 100;
        RealAngle += Math.max(-step, Math.min(step, exan - RealAngle));
        boolean gas = System.currentTimeMillis() - StartMs > Gsd;
        // With phase shift on, a cam is shifted 5 to 25 degrees with the load.
        int phase = (int) (5 + 20 * Load());
        Send("FQNOT", "{\"RPM\":" + rpm + ",\"RANG\":" + RealAngle + ",\"EXAN\":" + exan + ",\"TPS\":" + raw + ",\"TPR\":" + tpr
                + ",\"TMUL\":" + tmul + ",\"MAP\":" + kpa + ",\"MMUL\":" + mmul + ",\"VBAT\":" + (13800 + (int) (200 * Load()))
                + ",\"GS\":" + (gas ? 1 : 0) + ",\"NS\":0,\"UM\":" + UseMap + ",\"MOV\":" + Mov + ",\"REP\":0,\"LS\":0,\"NOIS\":0,\"EER\":0"
                + ",\"VER\":" + Ver + ",\"VBL\":" + Vbl + ",\"FRE\":" + rpm + ",\"PHA1\":" + (Cam1 * Ph1 * phase * 100)
                + ",\"PHA2\":" + (Cam2 * Ph2 * -phase * 100) + ",\"FAST\":3,\"CAMAE\":" + ((Cam1Pattern != null ? 1 : 0) | (Cam2Pattern != null ? 2 : 0)) + "}");
    }

    void Ping()
    {
        if (Awake) Send("PING", Bootloader ? "BOLO" : "APP");
    }

    // EEPROM: 512 Intel HEX records of 64 bytes
    void EepRead()
    {
        EepReading = true;
        Thread t = new Thread(() -> {
            for (int address = 0; address < Eeprom.length && EepReading; address += 64)
            {
                Send("EEPR", Record(address));
                try { Thread.sleep(4); } catch (InterruptedException e) { return; }
            }
            EepReading = false;
        });
        t.start();
    }

    synchronized String Record(int address)
    {
        StringBuilder hex = new StringBuilder(String.format("40%04X00", address));
        for (int i = 0; i < 64; i++) hex.append(String.format("%02X", Eeprom[address + i]));
        return ":" + hex + String.format("%02X", Checksum(hex.toString()));
    }

    static int Checksum(String hexWithoutChecksum)
    {
        int sum = 0;
        for (int i = 0; i + 1 < hexWithoutChecksum.length(); i += 2) sum += Integer.parseInt(hexWithoutChecksum.substring(i, i + 2), 16);
        return (-sum) & 0xFF;
    }

    /** True when the record's checksum holds. */
    static boolean RecordValid(String record)
    {
        if (!record.startsWith(":") || record.length() < 11 || record.length() % 2 == 0) return false;
        try
        {
            String hex = record.substring(1);
            int length = Integer.parseInt(hex.substring(0, 2), 16);
            return hex.length() == 10 + 2 * length
                    && Checksum(hex.substring(0, hex.length() - 2)) == Integer.parseInt(hex.substring(hex.length() - 2), 16);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    boolean StoreRecord(String record)
    {
        if (!RecordValid(record)) return false;
        int length = Integer.parseInt(record.substring(1, 3), 16), address = Integer.parseInt(record.substring(3, 7), 16);
        if (!record.startsWith("00", 7)) return true;
        for (int i = 0; i < length && address + i < Eeprom.length; i++)
            Eeprom[address + i] = (byte) Integer.parseInt(record.substring(9 + 2 * i, 11 + 2 * i), 16);
        return true;
    }

    // Bootloader
    static final Pattern UPD = Pattern.compile("ID=(\\d+)CNT=(\\d+)PAY=(.*)");

    void Bootloader(String arg)
    {
        Matcher m = UPD.matcher(arg);
        if (!m.matches()) return;
        int id = Integer.parseInt(m.group(1)), cnt = Integer.parseInt(m.group(2));
        String payload = m.group(3);
        switch (id)
        {
            case 1:
                FactorySettings();
            case 5:
                Bootloader = true;
                Log("BOOTLOADER");
                break;
            case 2: Ack(2, Bootloader, cnt); break;
            case 3: Ack(3, Bootloader && RecordValid(payload), cnt); break;
            case 4:
                Ack(4, Bootloader, cnt);
                Bootloader = false;
                break;
            default: break;
        }
    }

    void Ack(int id, boolean ok, int cnt)
    {
        Send("UPD", "{\"CMDID\":" + id + ",\"ACK\":" + (ok ? 1 : 0) + ",\"MCNT\":" + cnt + "}");
    }
}
