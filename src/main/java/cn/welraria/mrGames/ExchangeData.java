package cn.welraria.mrGames;

/**
 * The envelope sent to the page: Gson turns it into {"result":...,"data":...}.
 */
public class ExchangeData {
    /**
     * "success" or "fail"
     */
    public String result;
    /**
     * Any object; its fields become the JSON of data.
     */
    public Object data;
}
