package com.ti.eps.activation.service;

import java.io.UnsupportedEncodingException;

/**
 * What LNDecoder.getSpecFromCode reads from a licence number: the product number, the
 * configuration, the code CRC and the licence number itself (without dashes).
 */
public class AuthCodeSpec
{
    private int productNumber;
    private int config;
    private String codeCRC;
    private String authCode;

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    /**
     * @return the LNDecoder name of the configuration, or null when it has none
     */
    public String getConfigName() {
        try {
            String[] names = new LNDecoder().configNames;
            return (config >= 0 && config < names.length) ? names[config] : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }


    public void setCodeCRC(String codeCRC) {
        this.codeCRC = codeCRC;
    }


    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
