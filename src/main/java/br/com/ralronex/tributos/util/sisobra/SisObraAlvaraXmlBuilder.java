/*
 * Turns one SisObraAlvara and its area rows into an XML string. buildXmlAlvara hands both to
 * buildXml, which fills an InfAlvaraXmlDTO through helper methods, wraps it in AlvaraXmlDTO and
 * then SisObraPrefXmlDTO, and serializes that tree with a Jackson XmlMapper. Each helper reads
 * only its inputs and returns new DTOs, so there is no shared state, and the call order only
 * decides the order of the setters. Along the way, coded fields are mapped to description strings,
 * area rows are grouped and summed, and street types are remapped.
 */
package br.com.ralronex.tributos.util.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraAlvara;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraArea;
import br.com.ralronex.tributos.dto.sisobra.xml.AlvaraIndXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AlvaraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaComplementarItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaPrincipalItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ArquitetoXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.CamposArquitetoXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.CamposEngenheiroXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.CamposTecnicoIndustrialXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.DonoObraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ElementoCnpjAndCpfXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.EmpresaConstrutoraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.EnderecoObraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.EngenheiroXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.IncorporadorConstrucaoCivilXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.InfAlvaraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.InformacoesAdicionaisXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ProprietarioImovelXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ProprietarioObraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ResponsavelAlvaraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.ResponsavelExecObraXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.SisObraPrefXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.TecnologoXmlDTO;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaCategoria;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaComplementarTipo;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaDestinacao;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaTipoObra;
import br.com.ralronex.tributos.enums.sisobra.TipoAlvara;
import br.com.ralronex.tributos.enums.sisobra.UnidadeMedida;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
* Classe auxiliar para construção de XML para exportação ao sistema SisObra.
*/
public final class SisObraAlvaraXmlBuilder {

    /**
     * Values of tipoRespProjeto and tipoRespExec that choose which responsible-professional DTO
     * the two factory methods build. Any other value yields no DTO.
     */
    private static final String ENGENHEIRO = "ENGENHEIRO";
    private static final String TECNOLOGO = "TECNOLOGO";
    private static final String TECNICOIND = "TECNICOIND";
    private static final String ARQUITETO = "ARQUITETO";

    /**
     * Values of SisObraAlvaraArea.getTipo that send a group to buildAreaPrincipal ("P") or
     * buildAreaComplementar ("C"). getListArea drops groups with any other tipo.
     */
    private static final String AREA_PRINCIPAL = "P";
    private static final String AREA_COMPLEMENTAR = "C";

    /**
     * tipoVinculo codes that getFactoryResponsavelExecObra compares with equals to pick the
     * executor element. They are Long objects, so the comparison is by value, not identity.
     */
    private static final Long VINCULO_PROPRIETARIO_IMOVEL = 51L;
    private static final Long VINCULO_DONO_OBRA = 52L;
    private static final Long VINCULO_EMPRESA_CONSTRUTORA = 53L;
    private static final Long VINCULO_INCORPORADORA_CIVIL = 54L;

    /**
     * Incoming street types that getTipoLogradouro replaces. Its switch matches them after
     * upper-casing the input.
     */
    private static final String TRAVESSA = "TRAVESSA";
    private static final String RUELA = "RUELA";
    private static final String ANEL_VIARIO = "ANEL VIARIO";
    private static final String ROTATORIA = "ROTATÓRIA";

    /**
     * Replacement street types that getTipoLogradouro returns for the values above.
     */
    private static final String ALAMEDA = "ALAMEDA";
    private static final String AVENIDA = "AVENIDA";
    private static final String RUA = "RUA";

    /**
     * Public entry point. It takes the alvara header plus the full, ungrouped list of its area
     * rows and returns the serialized XML. alvara must not be null, and neither may its
     * tipoVinculo, because the executor factory calls equals on it.
     */
    public static String buildXmlAlvara(SisObraAlvara alvara, List<SisObraAlvaraArea> alvaraArea) {
        return buildXml(alvara, alvaraArea);
    }

    /**
     * Builds the DTO tree top-down: header values, basic alvara data, executor, address, unit,
     * areas, owner, then optional extra info. Only after infAlvara is complete is it nested into
     * the alvara and root DTOs before serialization.
     */
    private static String buildXml(SisObraAlvara alvara, List<SisObraAlvaraArea> alvaraAreas) {
        SisObraPrefXmlDTO sisObraPrefXmlDTO = new SisObraPrefXmlDTO();
        AlvaraXmlDTO alvaraXmlDTO = new AlvaraXmlDTO();
        InfAlvaraXmlDTO infAlvaraXmlDTO = new InfAlvaraXmlDTO();

        // Header
        sisObraPrefXmlDTO.setVersao("1.03");
        // The element id and the version above are fixed values, identical for every alvara
        // exported by this method.
        infAlvaraXmlDTO.setId("id0000001");
        infAlvaraXmlDTO.setNumeroAlvara(alvara.getIdSisobraAlvara());

        // Alvará
        infAlvaraXmlDTO.setNomeObra(alvara.getNomeObra());
        // The dates become the string form of whatever type the entity returns. No explicit date
        // pattern is applied here.
        infAlvaraXmlDTO.setDataAlvara(String.valueOf(alvara.getDataAlvara()));
        infAlvaraXmlDTO.setDataInicioObra(String.valueOf(alvara.getDataInicioObra()));

        // The final date is optional and is left unset when absent. The start and alvara dates are
        // always set.
        if (alvara.getDataFinalObra() != null) {
            infAlvaraXmlDTO.setDataFinalObra(String.valueOf(alvara.getDataFinalObra()));
        }

        // Every export is labelled with the INICIAL alvara type, whatever is stored on the entity.
        infAlvaraXmlDTO.setTipoAlvara(TipoAlvara.INICIAL.getDescricao());

        infAlvaraXmlDTO.setResponsavelExecObra(getFactoryResponsavelExecObra(alvara));

        infAlvaraXmlDTO.setEnderecoObra(getEnderecoObra(alvara));

        // The stored unit code is translated to its description through UnidadeMedida.fromValue
        // before it is written.
        infAlvaraXmlDTO.setUnidadeMedida(UnidadeMedida.fromValue(alvara.getUnidadeMedida()).getDescricao());

        infAlvaraXmlDTO.setArea(getListArea(alvaraAreas));

        infAlvaraXmlDTO.setProprietarioObra(getProprietarioObra(alvara));

        infAlvaraXmlDTO.setInfoAdicionais(getInformacoesAdicionais(alvara));

        alvaraXmlDTO.setInfAlvara(infAlvaraXmlDTO);

        sisObraPrefXmlDTO.setAlvara(alvaraXmlDTO);

        // Gera o XML final usando Jackson XML
        XmlMapper xmlMapper = new XmlMapper();
        // The mapper is created per call. Its checked JsonProcessingException is rethrown as an
        // unchecked RuntimeException, so callers see a failure without having to declare it.
        try {
            return xmlMapper.writeValueAsString(sisObraPrefXmlDTO);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the project-responsible element from tipoRespProjeto. Only ENGENHEIRO, TECNICOIND and
     * ARQUITETO produce a DTO, each with its own registration and document fields. Any other value
     * returns null. The caller checks for null type first, because equals is invoked on it.
     */
    private static ResponsavelAlvaraXmlDTO getFactoryResponsavelProjeto(SisObraAlvara alvara) {

        ResponsavelAlvaraXmlDTO responsavelAlvaraXmlDTO = null;

        // Engineer: name, CREA and ART come from the project-responsible fields. The branches use
        // separate ifs, but the values are distinct, so at most one matches.
        if (alvara.getTipoRespProjeto().equals(ENGENHEIRO)) {
            var engenheiroXmlDTO = new EngenheiroXmlDTO();

            var camposEngenheiroXmlDTO = new CamposEngenheiroXmlDTO();
            camposEngenheiroXmlDTO.setNome(alvara.getRespProjNomeEngenheiro());
            camposEngenheiroXmlDTO.setCrea(alvara.getNroCarteiraRespProjeto());
            camposEngenheiroXmlDTO.setArt(alvara.getRespProjNumeroArt());
            engenheiroXmlDTO.setCampos(camposEngenheiroXmlDTO);
            responsavelAlvaraXmlDTO = engenheiroXmlDTO;
        }

        // Industrial technician: it reuses the engineer name field and the project registration
        // number, and places the TRT number in the CFT/CRT campos DTO.
        if (alvara.getTipoRespProjeto().equals(TECNICOIND)) {
            var tecnicoIndXmlDTO = new AlvaraIndXmlDTO();

            var camposTecnicoIndustrialXmlDTO = new CamposTecnicoIndustrialXmlDTO();
            camposTecnicoIndustrialXmlDTO.setNome(alvara.getRespProjNomeEngenheiro());
            camposTecnicoIndustrialXmlDTO.setCftCrt(alvara.getNroCarteiraRespProjeto());
            camposTecnicoIndustrialXmlDTO.setTrt(alvara.getRespTecnicoNumeroTrt());
            tecnicoIndXmlDTO.setCampos(camposTecnicoIndustrialXmlDTO);
            responsavelAlvaraXmlDTO = tecnicoIndXmlDTO;
        }

        // Architect: the name comes from the architect-specific field, and the registration number
        // is written as CAU with the RRT number.
        if (alvara.getTipoRespProjeto().equals(ARQUITETO)) {
            var arquitetoXmlDTO = new ArquitetoXmlDTO();

            var camposArquitetoXmlDTO = new CamposArquitetoXmlDTO();
            camposArquitetoXmlDTO.setNome(alvara.getRespProjNomeArquiteto());
            camposArquitetoXmlDTO.setCau(alvara.getNroCarteiraRespProjeto());
            camposArquitetoXmlDTO.setRrt(alvara.getRespProjNumeroRrt());
            arquitetoXmlDTO.setCampos(camposArquitetoXmlDTO);
            responsavelAlvaraXmlDTO = arquitetoXmlDTO;
        }

        return responsavelAlvaraXmlDTO;
    }

    /**
     * Builds the technical (execution) responsible element from tipoRespExec. It mirrors the
     * project factory, adds a TECNOLOGO branch, and reads the RespTecnico* fields. It returns null
     * for unknown types.
     */
    private static ResponsavelAlvaraXmlDTO getFactoryResponsavelTecnico(SisObraAlvara alvara) {

        ResponsavelAlvaraXmlDTO responsavelAlvaraXmlDTO = null;

        if (alvara.getTipoRespExec().equals(ENGENHEIRO)) {
            var engenheiroXmlDTO = new EngenheiroXmlDTO();

            var camposEngenheiroXmlDTO = new CamposEngenheiroXmlDTO();
            camposEngenheiroXmlDTO.setNome(alvara.getRespTecnicoNomeEngenheiro());
            camposEngenheiroXmlDTO.setCrea(alvara.getNroCarteiraRespTecnico());
            camposEngenheiroXmlDTO.setArt(alvara.getRespTecnicoNumeroArt());
            engenheiroXmlDTO.setCampos(camposEngenheiroXmlDTO);
            responsavelAlvaraXmlDTO = engenheiroXmlDTO;
        }

        // A technologist is serialized through TecnologoXmlDTO but carries the same engineer
        // campos: name, CREA and ART.
        if (alvara.getTipoRespExec().equals(TECNOLOGO)) {
            var tecnologoXmlDTO = new TecnologoXmlDTO();

            var camposEngenheiroXmlDTO = new CamposEngenheiroXmlDTO();
            camposEngenheiroXmlDTO.setNome(alvara.getRespTecnicoNomeEngenheiro());
            camposEngenheiroXmlDTO.setCrea(alvara.getNroCarteiraRespTecnico());
            camposEngenheiroXmlDTO.setArt(alvara.getRespTecnicoNumeroArt());
            tecnologoXmlDTO.setCampos(camposEngenheiroXmlDTO);
            responsavelAlvaraXmlDTO = tecnologoXmlDTO;
        }

        if (alvara.getTipoRespExec().equals(TECNICOIND)) {
            var tecnicoIndXmlDTO = new AlvaraIndXmlDTO();

            var camposTecnicoIndustrialXmlDTO = new CamposTecnicoIndustrialXmlDTO();
            camposTecnicoIndustrialXmlDTO.setNome(alvara.getRespTecnicoNomeEngenheiro());
            camposTecnicoIndustrialXmlDTO.setCftCrt(alvara.getNroCarteiraRespTecnico());
            camposTecnicoIndustrialXmlDTO.setTrt(alvara.getRespTecnicoNumeroTrt());
            tecnicoIndXmlDTO.setCampos(camposTecnicoIndustrialXmlDTO);
            responsavelAlvaraXmlDTO = tecnicoIndXmlDTO;
        }

        if (alvara.getTipoRespExec().equals(ARQUITETO)) {
            var arquitetoXmlDTO = new ArquitetoXmlDTO();

            var camposArquitetoXmlDTO = new CamposArquitetoXmlDTO();
            camposArquitetoXmlDTO.setNome(alvara.getRespTecnicoNomeArquiteto());
            camposArquitetoXmlDTO.setCau(alvara.getNroCarteiraRespTecnico());
            camposArquitetoXmlDTO.setRrt(alvara.getRespTecnicoNumeroRrt());
            arquitetoXmlDTO.setCampos(camposArquitetoXmlDTO);
            responsavelAlvaraXmlDTO = arquitetoXmlDTO;
        }

        return responsavelAlvaraXmlDTO;
    }

    /**
     * Collects the optional extra information. It returns null when every field ends up null, so
     * the caller stores null instead of an empty element.
     */
    private static InformacoesAdicionaisXmlDTO getInformacoesAdicionais(SisObraAlvara alvara) {

        var informacoesAdicionaisXmlDTO = new InformacoesAdicionaisXmlDTO();
        // situacao and classe are copied as-is, null included. The other fields are set only when
        // they have content.
        informacoesAdicionaisXmlDTO.setSituacao(alvara.getSituacao());
        informacoesAdicionaisXmlDTO.setClasse(alvara.getClasse());

        // An empty process number is treated like null, so it still counts as absent in the final
        // check.
        if (alvara.getNumeroProcesso() != null && !alvara.getNumeroProcesso().isEmpty()) {
            informacoesAdicionaisXmlDTO.setNumeroProcesso(alvara.getNumeroProcesso());
        }

        // Each factory is called only when its type is present. A present but unrecognised type
        // also leaves the field null, because the factory returns null.
        if (alvara.getTipoRespExec() != null) {
            informacoesAdicionaisXmlDTO.setResponsavelTecnico(getFactoryResponsavelTecnico(alvara));
        }

        if (alvara.getTipoRespProjeto() != null) {
            informacoesAdicionaisXmlDTO.setResponsavelProjeto(getFactoryResponsavelProjeto(alvara));
        }

        // StringUtils.isNotBlank also rejects whitespace-only text. For example, "  " leaves
        // especificacao unset.
        if (StringUtils.isNotBlank(alvara.getEspecificacao())) {
            informacoesAdicionaisXmlDTO.setEspecificacao(alvara.getEspecificacao());
        }

        if (StringUtils.isNotBlank(alvara.getObservacao())) {
            informacoesAdicionaisXmlDTO.setObservacao(alvara.getObservacao());
        }

        // This check runs on the DTO's values after filtering. For example, an alvara with only an
        // observação of "   " and nothing else returns null.
        if (informacoesAdicionaisXmlDTO.getClasse() == null &&
                informacoesAdicionaisXmlDTO.getSituacao() == null &&
                informacoesAdicionaisXmlDTO.getNumeroProcesso() == null &&
                informacoesAdicionaisXmlDTO.getResponsavelProjeto() == null &&
                informacoesAdicionaisXmlDTO.getResponsavelTecnico() == null &&
                informacoesAdicionaisXmlDTO.getEspecificacao() == null &&
                informacoesAdicionaisXmlDTO.getObservacao() == null) {
            return null;
        }
        return informacoesAdicionaisXmlDTO;
    }

    /**
     * Always returns a DTO, even when neither document is present. CPF and CNPJ are independent,
     * so both are written when both are filled.
     */
    private static ProprietarioObraXmlDTO getProprietarioObra(SisObraAlvara alvara) {

        ProprietarioObraXmlDTO proprietarioObraXmlDTO = new ProprietarioObraXmlDTO();

        if (alvara.getCpfProprietarioObra() != null && !alvara.getCpfProprietarioObra().isEmpty()) {
            proprietarioObraXmlDTO.setCpf(alvara.getCpfProprietarioObra());
        }

        if (alvara.getCnpjProprietarioObra() != null && !alvara.getCnpjProprietarioObra().isEmpty()) {
            proprietarioObraXmlDTO.setCnpj(alvara.getCnpjProprietarioObra());
        }

        return proprietarioObraXmlDTO;
    }

    /**
     * Builds one main-area item from a group that shares tipo, categoria, destinação and tipo de
     * obra. The descriptive fields come from the first row, and the numeric fields are summed over
     * the whole group, skipping null values.
     */
    private static AreaPrincipalItemXmlDTO buildAreaPrincipal(
            List<SisObraAlvaraArea> grupo,
            SisObraAlvaraArea item
    ) {

        BigDecimal totalUnidades = grupo.stream()
                .map(SisObraAlvaraArea::getQtdTotalUnidade)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalArea = grupo.stream()
                .map(SisObraAlvaraArea::getArea)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        AreaPrincipalItemXmlDTO dto = new AreaPrincipalItemXmlDTO();

        dto.setCategoria(AlvaraAreaCategoria.fromValue(item.getCategoria()).getDescricao());
        dto.setDestinacao(AlvaraAreaDestinacao.fromValue(item.getDestinacao()).getDescricao());
        dto.setTipoObra(AlvaraAreaTipoObra.fromValue(item.getTipoObra()).getDescricao());

        // The unit total is written only for the popular-housing destination. It compares the
        // already translated description, not the raw code. String.valueOf keeps the BigDecimal
        // scale: 4 and 6 give "10", while 4.0 and 6 give "10.0".
        if (AlvaraAreaDestinacao.CONJUNTO_HABITACIONAL_POPULAR.getDescricao().equals(dto.getDestinacao())) {
            dto.setQtdTotalUnidadesBloco(String.valueOf(totalUnidades));
        }

        // %.2f rounds a BigDecimal half-up to two places, and its decimal separator follows the
        // default locale, so any comma is turned into a dot. For example, 12.5 plus 3.255 is
        // 15.755, which becomes "15.76" under either locale.
        dto.setArea(String.format("%.2f", totalArea).replace(",", "."));

        return dto;
    }

    /**
     * Same aggregation as buildAreaPrincipal, but for complementary areas. It sums covered and
     * uncovered area separately, each formatted to two decimals with a dot.
     */
    private static AreaComplementarItemXmlDTO buildAreaComplementar(
            List<SisObraAlvaraArea> grupo,
            SisObraAlvaraArea item
    ) {

        BigDecimal totalUnidades = grupo.stream()
                .map(SisObraAlvaraArea::getQtdTotalUnidade)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalAreaCoberta = grupo.stream()
                .map(SisObraAlvaraArea::getAreaCoberta)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalAreaDescoberta = grupo.stream()
                .map(SisObraAlvaraArea::getAreaDescoberta)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        AreaComplementarItemXmlDTO dto = new AreaComplementarItemXmlDTO();

        dto.setCategoria(AlvaraAreaCategoria.fromValue(item.getCategoria()).getDescricao());
        dto.setDestinacao(AlvaraAreaDestinacao.fromValue(item.getDestinacao()).getDescricao());
        dto.setTipoObra(AlvaraAreaTipoObra.fromValue(item.getTipoObra()).getDescricao());
        // tipoArea is not part of the grouping key, so the complementary type comes from the
        // group's first row only.
        dto.setTipoAreaComplementar(AlvaraAreaComplementarTipo.fromValue(item.getTipoArea()).getDescricao());

        if (AlvaraAreaDestinacao.CONJUNTO_HABITACIONAL_POPULAR.getDescricao().equals(dto.getDestinacao())) {
            dto.setQtdTotalUnidadesBloco(String.valueOf(totalUnidades));
        }

        dto.setAreaCoberta(String.format("%.2f", totalAreaCoberta).replace(",", "."));
        dto.setAreaDescoberta(String.format("%.2f", totalAreaDescoberta).replace(",", "."));

        return dto;
    }


    /**
     * Groups the raw area rows and turns each group into one main or complementary item. The
     * result is always a non-null AreaItemXmlDTO. For an empty input list, neither of its lists is
     * set.
     */
    private static AreaItemXmlDTO getListArea(List<SisObraAlvaraArea> alvaraAreas) {

        // Arrays.asList gives a list key with element-wise equals and hashCode, and it accepts
        // null elements. Rows that match on all four values merge. For example, two "P" rows that
        // differ only in area become one item whose area is their sum.
        Map<List<Object>, List<SisObraAlvaraArea>> areasAgrupadas =
                alvaraAreas.stream()
                        .collect(Collectors.groupingBy(
                                area -> Arrays.asList(
                                        area.getTipo(),
                                        area.getCategoria(),
                                        area.getDestinacao(),
                                        area.getTipoObra()
                                )
                        ));

        AreaItemXmlDTO areaItemXmlDTO = new AreaItemXmlDTO();

        List<AreaPrincipalItemXmlDTO> areaPrincipalList = new ArrayList<>();
        List<AreaComplementarItemXmlDTO> areaComplementarList = new ArrayList<>();

        // groupingBy collects into a map with no ordering guarantee, so the order of the items in
        // the XML need not follow the input order.
        for (var entry : areasAgrupadas.entrySet()) {

            List<SisObraAlvaraArea> grupo = entry.getValue();
            // Groups produced by groupingBy always hold at least one row, so getFirst always finds
            // a representative for the shared key values.
            SisObraAlvaraArea item = grupo.getFirst();

            if (AREA_PRINCIPAL.equals(item.getTipo())) {
                AreaPrincipalItemXmlDTO dto = buildAreaPrincipal(grupo, item);
                areaPrincipalList.add(dto);
            }

            if (AREA_COMPLEMENTAR.equals(item.getTipo())) {
                AreaComplementarItemXmlDTO dto = buildAreaComplementar(grupo, item);
                areaComplementarList.add(dto);
            }
        }

        // An empty list is left unset rather than set empty. When only main areas exist,
        // areaComplementar stays unset.
        if (!areaPrincipalList.isEmpty()) {
            areaItemXmlDTO.setAreaPrincipal(areaPrincipalList);
        }

        if (!areaComplementarList.isEmpty()) {
            areaItemXmlDTO.setAreaComplementar(areaComplementarList);
        }

        return areaItemXmlDTO;
    }

    /**
     * Maps a few street types onto others and returns every other input unchanged. Matching
     * ignores case, but unmatched values keep their original case: "travessa" becomes "ALAMEDA",
     * while "Rua" stays "Rua". Null and blank inputs are returned as they are.
     */
    private static String getTipoLogradouro(String tipoLogradouro) {

        if (Objects.isNull(tipoLogradouro)) {
            return tipoLogradouro;
        }

        if (tipoLogradouro.trim().isEmpty()) {
            return tipoLogradouro;
        }

        String tipoLogradouroFormated;

        // Travessa and ruela both become ALAMEDA, anel viário becomes AVENIDA, and rotatória
        // becomes RUA. The case label for rotatória includes the accented Ó, so an unaccented
        // input falls through to default.
        switch (tipoLogradouro.toUpperCase()) {
            case "TRAVESSA":
                tipoLogradouroFormated = ALAMEDA;
                break;
            case "RUELA":
                tipoLogradouroFormated = ALAMEDA;
                break;
            case "ANEL VIARIO":
                tipoLogradouroFormated = AVENIDA;
                break;
            case "ROTATÓRIA":
                tipoLogradouroFormated = RUA;
                break;
            default: tipoLogradouroFormated = tipoLogradouro;
        }

        return  tipoLogradouroFormated;

    }

    /**
     * Builds the construction address. CEP, logradouro and bairro are copied directly, the street
     * type is remapped, and an empty complemento is left unset.
     */
    private static EnderecoObraXmlDTO getEnderecoObra(SisObraAlvara alvara) {

        var enderecoObraXmlDTO = new EnderecoObraXmlDTO();
        enderecoObraXmlDTO.setCep(alvara.getObraCep());
        enderecoObraXmlDTO.setTipoLogradouro(getTipoLogradouro(alvara.getObraTipoLogradouro()));
        enderecoObraXmlDTO.setLogradouro(alvara.getObraLogradouro());

        // A missing number is written as "0", which String.valueOf(0L) produces, so the numero
        // field is never null.
        if (alvara.getObraNumero() != null) {
            enderecoObraXmlDTO.setNumero(alvara.getObraNumero());
        } else {
            enderecoObraXmlDTO.setNumero(String.valueOf(0L));
        }

        if (alvara.getObraComplemento() != null && !alvara.getObraComplemento().isEmpty()) {
            enderecoObraXmlDTO.setComplemento(alvara.getObraComplemento());
        }

        enderecoObraXmlDTO.setBairro(alvara.getObraBairro());

        return enderecoObraXmlDTO;
    }

    /**
     * Builds the executor element from the tipoVinculo code. Each of the four codes selects a
     * different DTO subtype, and an unknown code returns null. For the two codes that guard their
     * documents, CPF and CNPJ are each written only when non-empty.
     */
    private static ResponsavelExecObraXmlDTO getFactoryResponsavelExecObra(SisObraAlvara alvara) {

        ResponsavelExecObraXmlDTO responsavelExecObraXmlDTO = null;

        if (alvara.getTipoVinculo().equals(VINCULO_PROPRIETARIO_IMOVEL)) {
            var proprietarioImovelXmlDTO = new ProprietarioImovelXmlDTO();
            // The owner-of-property variant carries no document. It sets the field to an empty
            // string, which gives it a value instead of null.
            proprietarioImovelXmlDTO.setProprietarioDoImovel("");
            responsavelExecObraXmlDTO = proprietarioImovelXmlDTO;
        }

        if (alvara.getTipoVinculo().equals(VINCULO_DONO_OBRA)) {
            var donoObraXmlDTO = new DonoObraXmlDTO();
            var cnpjAndCpf = new ElementoCnpjAndCpfXmlDTO();

            if (alvara.getCnpjDonoObra() != null && !alvara.getCnpjDonoObra().isEmpty()) {
                cnpjAndCpf.setCnpj(alvara.getCnpjDonoObra());
            }

            if (alvara.getCpfDonoObra() != null && !alvara.getCpfDonoObra().isEmpty()) {
                cnpjAndCpf.setCpf(alvara.getCpfDonoObra());
            }

            donoObraXmlDTO.setCnpjAndCpf(cnpjAndCpf);
            responsavelExecObraXmlDTO = donoObraXmlDTO;
        }

        if (alvara.getTipoVinculo().equals(VINCULO_EMPRESA_CONSTRUTORA)) {
            var empresaConstrutoraXmlDTO = new EmpresaConstrutoraXmlDTO();
            var cnpjAndCpf = new ElementoCnpjAndCpfXmlDTO();
            // The construction company case always copies the CNPJ, with no null or empty check,
            // and never sets a CPF.
            cnpjAndCpf.setCnpj(alvara.getCnpjEmpresaConstrutora());
            empresaConstrutoraXmlDTO.setCnpjAndCpf(cnpjAndCpf);
            responsavelExecObraXmlDTO = empresaConstrutoraXmlDTO;
        }

        if (alvara.getTipoVinculo().equals(VINCULO_INCORPORADORA_CIVIL)) {
            var incorporadorConstrucaoCivilXmlDTO = new IncorporadorConstrucaoCivilXmlDTO();
            var cnpjAndCpf = new ElementoCnpjAndCpfXmlDTO();

            if (alvara.getCpfIncorporadorConcivil() != null && !alvara.getCpfIncorporadorConcivil().isEmpty()) {
                cnpjAndCpf.setCpf(alvara.getCpfIncorporadorConcivil());
            }

            if (alvara.getCnpjIncorporadorConcivil() != null && !alvara.getCnpjIncorporadorConcivil().isEmpty()) {
                cnpjAndCpf.setCnpj(alvara.getCnpjIncorporadorConcivil());
            }

            incorporadorConstrucaoCivilXmlDTO.setCnpjAndCpf(cnpjAndCpf);
            responsavelExecObraXmlDTO = incorporadorConstrucaoCivilXmlDTO;
        }

        return responsavelExecObraXmlDTO;
    }

}
