/*
 * Builds the SisObra Habite-se XML from a habitese record, its area rows, the owner's CPF or CNPJ
 * and data from the related alvará. buildXml fills InfHabiteseXmlDTO with dates, enum
 * descriptions, grouped areas, the alvará number and date, and the new-owner block. It nests that
 * under HabiteseXmlDTO and the root SisObraPrefHabiteseXmlDTO, then serializes the root with
 * XmlMapper. The alvará number and date prefer the alvará DTO when it carries a non-empty id. Area
 * rows that share type, category, destination and work type become one XML item with summed
 * values.
 */
package br.com.ralronex.tributos.util.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraHabitese;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseArea;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDadosAlvaraDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaComplementarItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.AreaPrincipalItemXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.HabiteseXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.InfHabiteseXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.NiNovoProprietarioXmlDTO;
import br.com.ralronex.tributos.dto.sisobra.xml.SisObraPrefHabiteseXmlDTO;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaCategoria;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaComplementarTipo;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaDestinacao;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaTipoObra;
import br.com.ralronex.tributos.enums.sisobra.TipoHabitese;
import br.com.ralronex.tributos.enums.sisobra.UnidadeMedida;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Responsável por construir o XML no formato padrão SisObra PREFEITURA
 * - Documento: Habite-se
 */
public final class SisObraHabiteseXmlBuilder {

    /**
     * Values of SisObraHabiteseArea.getTipo that pick the principal or the complementary XML list.
     * A row with any other tipo appears in neither list.
     */
    private static final String AREA_PRINCIPAL = "P";
    private static final String AREA_COMPLEMENTAR = "C";

    /**
     * Retorna o XML do Habite-se a partir da estrutura domain {@link SisObraHabitese}
     *
     * @param habitese             objeto para transformação em XML
     * @param habiteseAreas        lista de itens do objeto
     * @param cnpjCpfDocumento     documento(cnpj/cpf) para transformação em XML
     * @param sisObraHabiteseDadosAlvara dados do alvará para transformação em XML
     * @return XML do Habite-se
     */
    public static String buildXmlHabitese(SisObraHabitese habitese, List<SisObraHabiteseArea> habiteseAreas,
                                          String cnpjCpfDocumento, SisObraHabiteseDadosAlvaraDTO sisObraHabiteseDadosAlvara) {
        return buildXml(habitese, habiteseAreas, cnpjCpfDocumento, sisObraHabiteseDadosAlvara);
    }

    private static String buildXml(SisObraHabitese habitese, List<SisObraHabiteseArea> habiteseAreas, String cnpjCpfDocumento, SisObraHabiteseDadosAlvaraDTO sisObraHabiteseDadosAlvara) {
        SisObraPrefHabiteseXmlDTO sisObraPrefHabiteseXmlDTO = new SisObraPrefHabiteseXmlDTO();
        HabiteseXmlDTO habiteseXmlDTO = new HabiteseXmlDTO();
        InfHabiteseXmlDTO infHabiteseXmlDTO = new InfHabiteseXmlDTO();

        /*
         * Informações do SisobraPref
         */
        sisObraPrefHabiteseXmlDTO.setVersao("1.03");

        /*
         * Informações de Habitese
         */
        infHabiteseXmlDTO.setId("id0000001");
        infHabiteseXmlDTO.setNumeroHabitese(habitese.getIdSisobraHabitese());
        // Both dates are set only when the final-work date is present. Without it, the habite-se
        // date is left unset too, even when the record has one.
        if (habitese.getDataFinalObra() != null) {
            var dataHabitese = String.valueOf(habitese.getDataHabitese());
            var dataFinalObra = String.valueOf(habitese.getDataFinalObra());

            // When the work ends on the same day as the habitese's own alvará date, the final-work
            // date is moved one day later. The habite-se date is then replaced by that shifted
            // day, so day D becomes D+1 for both fields. The comparison uses the habitese's alvará
            // date, not the one chosen by getDataAlvara.
            if (habitese.getDataFinalObra().equals(habitese.getDataAlvara())) {
                dataFinalObra = String.valueOf(habitese.getDataFinalObra().plusDays(1));
                dataHabitese = dataFinalObra;
            }
            infHabiteseXmlDTO.setDataHabitese(dataHabitese);
            infHabiteseXmlDTO.setDataFinalObra(dataFinalObra);
        }
        // Habite-se type and unit of measure are stored as codes, and the XML receives each enum's
        // description.
        infHabiteseXmlDTO.setTipoHabitese(TipoHabitese.fromValue(habitese.getTipoHabitese()).getDescricao());
        infHabiteseXmlDTO.setUnidadeMedida(UnidadeMedida.fromValue(habitese.getUnidadeMedida()).getDescricao());
        infHabiteseXmlDTO.setArea(getListArea(habiteseAreas));
        infHabiteseXmlDTO.setNumeroAlvara(getNumeroAlvara(habitese, sisObraHabiteseDadosAlvara));
        infHabiteseXmlDTO.setDataAlvara(String.valueOf(getDataAlvara(habitese, sisObraHabiteseDadosAlvara)));
        infHabiteseXmlDTO.setNiNovoProprietario(getProprietarioObra(cnpjCpfDocumento, sisObraHabiteseDadosAlvara));

        /*
         * Relacionamentos
         */
        habiteseXmlDTO.setInfHabitese(infHabiteseXmlDTO);
        sisObraPrefHabiteseXmlDTO.setHabitese(habiteseXmlDTO);

        /*
         * XML
         */
        XmlMapper xmlMapper = new XmlMapper();
        try {
            return xmlMapper.writeValueAsString(sisObraPrefHabiteseXmlDTO);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the alvará DTO's date when its id is non-null and non-empty, which is the same test
     * getNumeroAlvara uses, so the number and date come from the same source in that case. The DTO
     * date is a string that LocalDate.parse must read as ISO yyyy-MM-dd.
     */
    private static LocalDate getDataAlvara(SisObraHabitese habitese, SisObraHabiteseDadosAlvaraDTO sisObraHabiteseDadosAlvara) {
        if (sisObraHabiteseDadosAlvara.getIdSisObraAlvara() != null && !sisObraHabiteseDadosAlvara.getIdSisObraAlvara().isEmpty()) {
            return LocalDate.parse(sisObraHabiteseDadosAlvara.getDataAlvara());
        }
        return habitese.getDataAlvara();
    }

    /**
     * Tries three sources in order: the DTO's alvará id, then the habitese's own alvará document
     * number, then the constant "0". A null or empty value passes to the next source.
     */
    private static String getNumeroAlvara(SisObraHabitese habitese, SisObraHabiteseDadosAlvaraDTO sisObraHabiteseDadosAlvara) {
        if (sisObraHabiteseDadosAlvara.getIdSisObraAlvara() != null && !sisObraHabiteseDadosAlvara.getIdSisObraAlvara().isEmpty()) {
            return sisObraHabiteseDadosAlvara.getIdSisObraAlvara();
        }
        if (habitese.getNumeroAlvaraDoc() != null && !habitese.getNumeroAlvaraDoc().isEmpty()) {
            return habitese.getNumeroAlvaraDoc();
        }
        return "0";
    }

    /**
     * A document of 11 characters is treated as a CPF and one of 14 as a CNPJ. It is filled in
     * only when it differs from the matching owner field of the alvará. Any other length, a null
     * document, or a document equal to the alvará owner's leaves both fields empty, and the method
     * returns null. The alvará DTO is read only for 11- or 14-character documents.
     */
    private static NiNovoProprietarioXmlDTO getProprietarioObra(String cnpjCpfDocumento, SisObraHabiteseDadosAlvaraDTO sisObraHabiteseDadosAlvara) {
        NiNovoProprietarioXmlDTO niNovoProprietario = new NiNovoProprietarioXmlDTO();
        if (cnpjCpfDocumento != null) {
            if (cnpjCpfDocumento.length() == 11) {
                //NiNovoProprietario preenchido somente se o CPF do Proprietário do alvará é diferente do CPF do Proprietário do habitese
                if (!cnpjCpfDocumento.equals(sisObraHabiteseDadosAlvara.getCpfProprietarioObra())) {
                    niNovoProprietario.setCpf(cnpjCpfDocumento);
                }
            }
            if (cnpjCpfDocumento.length() == 14) {
                //NiNovoProprietario preenchido somente se o CNPJ do Proprietário do alvará é diferente do CNPJ do Proprietário do habitese
                if (!cnpjCpfDocumento.equals(sisObraHabiteseDadosAlvara.getCnpjProprietarioObra())) {
                    niNovoProprietario.setCnpj(cnpjCpfDocumento);
                }

            }
        }
        return (niNovoProprietario.getCpf() != null || niNovoProprietario.getCnpj() != null)
                ?
                niNovoProprietario : null;
    }

    /**
     * Sums unit counts and areas over the whole group and skips null values, so an all-null group
     * gives zero. Category, destination and work type come from the first row, and every row in
     * the group shares them because they are part of the grouping key.
     */
    private static AreaPrincipalItemXmlDTO buildAreaPrincipal(List<SisObraHabiteseArea> grupo, SisObraHabiteseArea item) {

        BigDecimal totalUnidades = grupo.stream()
                .map(SisObraHabiteseArea::getQtdTotalUnidade)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalArea = grupo.stream()
                .map(SisObraHabiteseArea::getArea)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        AreaPrincipalItemXmlDTO dto = new AreaPrincipalItemXmlDTO();
        dto.setCategoria(AlvaraAreaCategoria.fromValue(item.getCategoria()).getDescricao());
        dto.setDestinacao(AlvaraAreaDestinacao.fromValue(item.getDestinacao()).getDescricao());
        dto.setTipoObra(AlvaraAreaTipoObra.fromValue(item.getTipoObra()).getDescricao());
        // The unit total is written only for the popular housing destination, compared by
        // description. For example, rows with 4 and 6 units give "10".
        if (AlvaraAreaDestinacao.CONJUNTO_HABITACIONAL_POPULAR.getDescricao().equals(dto.getDestinacao())) {
            dto.setQtdTotalUnidadesBloco(String.valueOf(totalUnidades));
        }

        // String.format uses the default locale, which may print a comma, so the replace forces a
        // dot. A BigDecimal total of 100.255 is rounded half up to "100.26".
        dto.setArea(String.format("%.2f", totalArea).replace(",", "."));
        return dto;
    }

    /**
     * tipoArea is not part of the grouping key, so rows that differ only in it are merged, and the
     * first row's tipoArea is the one written.
     */
    private static AreaComplementarItemXmlDTO buildAreaComplementar(List<SisObraHabiteseArea> grupo, SisObraHabiteseArea item) {

        BigDecimal totalUnidades = grupo.stream()
                .map(SisObraHabiteseArea::getQtdTotalUnidade)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalAreaCoberta = grupo.stream()
                .map(SisObraHabiteseArea::getAreaCoberta)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal totalAreaDescoberta = grupo.stream()
                .map(SisObraHabiteseArea::getAreaDescoberta)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        AreaComplementarItemXmlDTO dto = new AreaComplementarItemXmlDTO();
        dto.setCategoria(AlvaraAreaCategoria.fromValue(item.getCategoria()).getDescricao());
        dto.setDestinacao(AlvaraAreaDestinacao.fromValue(item.getDestinacao()).getDescricao());
        dto.setTipoObra(AlvaraAreaTipoObra.fromValue(item.getTipoObra()).getDescricao());
        dto.setTipoAreaComplementar(AlvaraAreaComplementarTipo.fromValue(item.getTipoArea()).getDescricao());
        if (AlvaraAreaDestinacao.CONJUNTO_HABITACIONAL_POPULAR.getDescricao().equals(dto.getDestinacao())) {
            dto.setQtdTotalUnidadesBloco(String.valueOf(totalUnidades));
        }
        dto.setAreaCoberta(String.format("%.2f", totalAreaCoberta).replace(",", "."));
        dto.setAreaDescoberta(String.format("%.2f", totalAreaDescoberta).replace(",", "."));
        return dto;
    }

    /**
     * The grouping key is a list of four fields compared element by element, and a null field is a
     * valid key part. groupingBy collects into a hash map, so the order of the XML items need not
     * follow the input order.
     */
    private static AreaItemXmlDTO getListArea(List<SisObraHabiteseArea> habiteseAreas) {
        Map<List<Object>, List<SisObraHabiteseArea>> areasAgrupadas =
                habiteseAreas.stream().collect(Collectors.groupingBy(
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

        for (var entry : areasAgrupadas.entrySet()) {
            List<SisObraHabiteseArea> grupo = entry.getValue();
            // groupingBy never creates an empty group, so getFirst always returns a row.
            SisObraHabiteseArea item = grupo.getFirst(); // pegando o primeiro item como base

            if (AREA_PRINCIPAL.equals(item.getTipo())) {
                AreaPrincipalItemXmlDTO areaPrincipalItemXmlDTO = buildAreaPrincipal(grupo, item);
                areaPrincipalList.add(areaPrincipalItemXmlDTO);
            }
            if (AREA_COMPLEMENTAR.equals(item.getTipo())) {
                AreaComplementarItemXmlDTO areaComplementarItemXmlDTO = buildAreaComplementar(grupo, item);
                areaComplementarList.add(areaComplementarItemXmlDTO);
            }
        }
        // A list is attached only when it has items. With no matching rows, including an empty
        // input list, the returned AreaItemXmlDTO leaves that field unset.
        if (!areaPrincipalList.isEmpty()) {
            areaItemXmlDTO.setAreaPrincipal(areaPrincipalList);
        }

        if (!areaComplementarList.isEmpty()) {
            areaItemXmlDTO.setAreaComplementar(areaComplementarList);
        }
        return areaItemXmlDTO;
    }
}
