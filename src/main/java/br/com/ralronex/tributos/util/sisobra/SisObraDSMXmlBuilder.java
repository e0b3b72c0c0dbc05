package br.com.ralronex.tributos.util.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraDSM;
import br.com.ralronex.tributos.dto.sisobra.xml.DsmXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.InfDsmXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.SisObraPrefDsmXmlDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * Responsável por construir o XML no formato padrão SisObra PREFEITURA
 * - Documento: DSM
 */
public final class SisObraDSMXmlBuilder {

    /**
     * Retorna o XML da DSM a partir da estrutura domain {@link SisObraDSM}
     *
     * @return XML do padrão DSM
     */
    public static String buildXmlDsm(SisObraDSM dsm) {
        return buildXml(dsm);
    }

    /**
     * Same nesting as the other SisObra builders: the root holds dsm, and dsm holds infDsm.
     */
    private static String buildXml(SisObraDSM dsm) {
        SisObraPrefDsmXmlDTO SisObraPrefDsm = new SisObraPrefDsmXmlDTO();
        DsmXmlDTO dsmXmlDTO = new DsmXmlDTO();
        InfDsmXmlDTO infDsmXmlDTO = new InfDsmXmlDTO();

        /*
         * Informações do SisobraPref
         */
        SisObraPrefDsm.setVersao("1.03");

        /*
         * Informações da DSM (id, ano e mês)
         */
        var id = "id"+dsm.getAno()+String.format("%02d", dsm.getMes());
        // The id is "id" followed by the year and the two-digit month, so month 7 of year N gives
        // "idN07". This ties the id to the period being declared.
        infDsmXmlDTO.setId(id);
        infDsmXmlDTO.setAno(String.valueOf(dsm.getAno()));
        // Uses the same zero padding as the id, so 7 becomes "07".
        infDsmXmlDTO.setMes(String.format("%02d", dsm.getMes()));

        /*
         * Relacionamentos
         * */
        dsmXmlDTO.setInfDsm(infDsmXmlDTO);
        SisObraPrefDsm.setDsm(dsmXmlDTO);

        /*
         * XML
         */
        XmlMapper xmlMapper = new XmlMapper();
        try {
            return xmlMapper.writeValueAsString(SisObraPrefDsm);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
