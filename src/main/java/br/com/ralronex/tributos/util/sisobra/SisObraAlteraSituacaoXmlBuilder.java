/*
 * Builds the SisObra status-change XML. An InfDocumentoXmlDTO is nested inside
 * AlteraSituacaoXmlDTO, which sits inside the root SisObraPrefAlteraSituacaoXmlDTO. The document
 * data is filled from the domain object, with the stored document-type and situation codes turned
 * into their enum descriptions. A new XmlMapper then serializes the root. The version and document
 * id are fixed constants and never come from the input.
 */
package br.com.ralronex.tributos.util.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraAlteracaoSituacao;
import br.com.ralronex.tributos.dto.sisobra.xml.AlteraSituacaoXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.InfDocumentoXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.SisObraPrefAlteraSituacaoXmlDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoDocumento;
import br.com.ralronex.tributos.enums.sisobra.TipoDocumento;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * Responsável por construir o XML no formato padrão SisObra PREFEITURA
 * - Documento: Alteração de Situação
 */
public final class SisObraAlteraSituacaoXmlBuilder {

    /**
     * Retorna o XML de alteração de situação a partir da estrutura domain {@link SisObraAlteracaoSituacao}
     *
     * @param documento SisObraAlteracaoSituacao
     * @return XML do padrão Alteracao Situação
     */
    public static String buildXmlAlteraSituacao(SisObraAlteracaoSituacao documento) {
        return buildXml(documento);
    }

    private static String buildXml(SisObraAlteracaoSituacao documento) {
        SisObraPrefAlteraSituacaoXmlDTO sisObraPrefAlteraSituacaoXmlDTO = new SisObraPrefAlteraSituacaoXmlDTO();
        AlteraSituacaoXmlDTO alteraSituacaoXmlDTO = new AlteraSituacaoXmlDTO();
        InfDocumentoXmlDTO infDocumentoXmlDTO = new InfDocumentoXmlDTO();

        /*
         * Informações do SisobraPref
         */
        sisObraPrefAlteraSituacaoXmlDTO.setVersao("1.03");

        /*
         * Informações de Documento
         */
        infDocumentoXmlDTO.setId("id0000001");
        // Document type and situation are stored as codes. fromValue maps each code to its enum,
        // and the XML carries that enum's description.
        infDocumentoXmlDTO.setTipoDocumento(TipoDocumento.fromValue(documento.getTipoDocumento()).getDescricao());
        infDocumentoXmlDTO.setNumero(documento.getNumeroDocumentoSisObra());
        infDocumentoXmlDTO
                .setSituacao(SituacaoDocumento.fromValue(documento.getSituacaoAlteracao()).getDescricao());
        infDocumentoXmlDTO.setNumeroProtocolo(documento.getNumeroProtocoloEnvio());
        // The year is written as plain text, and the month is padded to two digits, so 3 becomes
        // "03" and 11 stays "11".
        infDocumentoXmlDTO.setAno(String.valueOf(documento.getAno()));
        infDocumentoXmlDTO.setMes(String.format("%02d", documento.getMes()));

        /*
         * Relacionamentos
         * */
        alteraSituacaoXmlDTO.setInfDocumento(infDocumentoXmlDTO);
        sisObraPrefAlteraSituacaoXmlDTO.setAlteraSituacao(alteraSituacaoXmlDTO);

        /*
         * XML
         */
        XmlMapper xmlMapper = new XmlMapper();
        try {
            return xmlMapper.writeValueAsString(sisObraPrefAlteraSituacaoXmlDTO);
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so callers of buildXmlAlteraSituacao
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
