/*
 * Builds the print request (ImprimirRelatorioDTO) for a registration mirror report, either the
 * general one for IMOBILIARIO or MOBILIARIO, or the specific complete or summary one, which only
 * IMOBILIARIO supports. The report id and report type come from general parameters of the tax
 * module. The id is parsed as an integer, and the type is stored as "S" or "U", mapped to 0 or 1,
 * and passed to TipoRelatorio.fromInteger. completeRelatorioDTO then checks that the report exists
 * through RelatorioService, replaces the id and module with the stored ones, and fills the filter,
 * the parameter list and the subreports for the registration type.
 */
package br.com.ralronex.tributos.service;

import static java.lang.String.format;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.enums.EspelhoEspecifico;
import br.com.ralronex.tributos.report.loader.EspelhoImobiliarioParamLoader;
import br.com.ralronex.tributos.report.loader.EspelhoMobiliarioParamLoader;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Service;

@Service
public class ImpressaoEspelhoCadastrosService {

    private final EspelhoImobiliarioParamLoader espelhoImobiliarioParamLoader;

    private final EspelhoMobiliarioParamLoader espelhoMobiliarioParamLoader;

    private final RelatorioService relatorioService;
    
    private final ParametroGeralService parametroGeralService;
    
    private static final String TIPOS_PERMITIDOS_MSG = ". Tipos permitidos: ";
    
    private static final String VALOR_INVALIDO_PARAMETRO = "Valor inválido para conversão do parâmetro ";
    
    /**
     * The two integer and text constants form the pairs used by converterParaIntegerVarchar: "S"
     * maps to 0 and "U" maps to 1.
     */
    private static final int VALOR_RELATORIO_TIPO_SISTEMA_INTERGER = 0;
    
    private static final int VALOR_RELATORIO_TIPO_USUARIO_INTERGER = 1;
    
    private static final String VALOR_RELATORIO_TIPO_SISTEMA_VARCHAR = "S";
    
    private static final String VALOR_RELATORIO_TIPO_USUARIO_VARCHAR = "U";
    
    public ImpressaoEspelhoCadastrosService(EspelhoImobiliarioParamLoader espelhoImobiliarioParamLoader,
    		EspelhoMobiliarioParamLoader espelhoMobiliarioParamLoader,
    		RelatorioService relatorioService,
    		ParametroGeralService parametroGeralService) {
        this.espelhoImobiliarioParamLoader = espelhoImobiliarioParamLoader;
        this.espelhoMobiliarioParamLoader = espelhoMobiliarioParamLoader;
        this.relatorioService = relatorioService;
        this.parametroGeralService = parametroGeralService;
    }

    /**
     * The id lookup runs before the type lookup, so an unsupported registration type fails in
     * findRelatoriosEspelho before the type parameter is read.
     */
    public ImprimirRelatorioDTO buildImpressaoEspelhoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
        Integer relatorio     = findRelatoriosEspelho(tipoCadastro);
        Integer tipoRelatorio = findTipoRelatorioEpelho(tipoCadastro);
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio);
        dto.setTipoRelatorio(TipoRelatorio.fromInteger(tipoRelatorio));
        return completeRelatorioDTO(dto, tipoCadastro, cadastroGeral);
    }

    public ImprimirRelatorioDTO buildImpressaoEspelhoEspecificoCompletoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return buildImpressaoEspelhoEspecificoDTO(tipoCadastro, cadastroGeral, EspelhoEspecifico.COMPLETO);
    }
    
    public ImprimirRelatorioDTO buildImpressaoEspelhoEspecificoResumidoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
    	return buildImpressaoEspelhoEspecificoDTO(tipoCadastro, cadastroGeral, EspelhoEspecifico.RESUMIDO);
    }

    /**
     * Both lookups call validateTipoCadastroIsImobiliario first, so MOBILIARIO is rejected with
     * EloValidationException before any parameter is read.
     */
    public ImprimirRelatorioDTO buildImpressaoEspelhoEspecificoDTO(TipoCadastro tipoCadastro, Long cadastroGeral, EspelhoEspecifico espelhoEspecifico) {
    	Integer relatorio = findRelatoriosEspelhoEspecifico(tipoCadastro, espelhoEspecifico);
        Integer tipoRelatorio = findTipoRelatoriosEspelhoEspecifico(tipoCadastro, espelhoEspecifico);
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio);
        dto.setTipoRelatorio(TipoRelatorio.fromInteger(tipoRelatorio));
        return completeRelatorioDTO(dto, tipoCadastro, cadastroGeral);
    }

    /**
     * Encontra e retorna o ID do relatório para o espelho específico
     * completo e resumido imobiliário.
     * 
     * @param tipoCadastro Identifica se é imobiliário ou mobiliário.
     * @param tipoEspelhoEspecifico Identifica se é completo ou resumido.
     * @return ID do relatório.
     */
    public Integer findRelatoriosEspelhoEspecifico(TipoCadastro tipoCadastro, EspelhoEspecifico tipoEspelhoEspecifico) {
        validateTipoCadastroIsImobiliario(tipoCadastro);
        
        Map<EspelhoEspecifico, ParametroGeralEnum> parametros = Map.of(
            EspelhoEspecifico.COMPLETO, ParametroGeralEnum.ESPELHO_ESPECIFICO_COMPLETO_IMOBILIARIO,
            EspelhoEspecifico.RESUMIDO, ParametroGeralEnum.ESPELHO_ESPECIFICO_RESUMIDO_IMOBILIARIO
            );

        // This check runs before parametros.get, which matters for null: the immutable Map.of
        // would throw NullPointerException on get(null), while the check turns null into an
        // EloValidationException.
        validadeTipoEspelhoEspecifico(tipoEspelhoEspecifico);

        return getParametroGeralComoInteger(parametros.get(tipoEspelhoEspecifico));
	}
    
    /**
     * Encontra e retorna o tipo de relatório para o espelho específico
     * completo e resumido imobiliário.
     * 
     * @param tipoCadastro Identifica se é imobiliário ou mobiliário.
     * @param tipoEspelhoEspecifico Identifica se é completo ou resumido.
     * @return Tipo do relatório.
     */
    public Integer findTipoRelatoriosEspelhoEspecifico(TipoCadastro tipoCadastro, EspelhoEspecifico tipoEspelhoEspecifico) {
    	validateTipoCadastroIsImobiliario(tipoCadastro);

    	Map<EspelhoEspecifico, ParametroGeralEnum> parametros = Map.of(
    			EspelhoEspecifico.COMPLETO, ParametroGeralEnum.TIPO_ESPELHO_ESPECIFICO_COMPLETO_IMOBILIARIO,
    			EspelhoEspecifico.RESUMIDO, ParametroGeralEnum.TIPO_ESPELHO_ESPECIFICO_RESUMIDO_IMOBILIARIO
    			);

    	validadeTipoEspelhoEspecifico(tipoEspelhoEspecifico);

    	// Unlike the report id, this parameter holds a text code that must be "S" or "U" in any
    	// letter case, not a number.
    	return getTipoEspelhoParametroGeralVarcharToInteger(parametros.get(tipoEspelhoEspecifico));
	}
    
    private void validadeTipoEspelhoEspecifico(EspelhoEspecifico tipoEspelhoEspecifico) {
        if (tipoEspelhoEspecifico != EspelhoEspecifico.COMPLETO && tipoEspelhoEspecifico != EspelhoEspecifico.RESUMIDO) {
            throw new EloValidationException("Tipo de espelho específico inválido: " + tipoEspelhoEspecifico +
                ". Tipos permitidos: " + EspelhoEspecifico.COMPLETO + ", " + EspelhoEspecifico.RESUMIDO);
        }
    }
    
    private void validateTipoCadastroIsImobiliario(TipoCadastro tipoCadastro) {
        if (tipoCadastro != TipoCadastro.IMOBILIARIO) {
            throw new EloValidationException("Tipo de cadastro não permitido. Apenas IMOBILIÁRIO é suportado.");
        }
    }
    
    /**
     * Example: for MOBILIARIO the value of RELATORIO_CAD_MOBILIARIO_WEB is read, and a stored
     * value of " 37 " yields 37.
     */
    public Integer findRelatoriosEspelho(TipoCadastro tipoCadastro) {

        Map<TipoCadastro, ParametroGeralEnum> parametros = Map.of(
            TipoCadastro.IMOBILIARIO, ParametroGeralEnum.RELATORIO_CAD_IMOBILIARIO_WEB,
            TipoCadastro.MOBILIARIO, ParametroGeralEnum.RELATORIO_CAD_MOBILIARIO_WEB
        );

        if (!parametros.containsKey(tipoCadastro)) {
            throw new EloValidationException("Tipo de cadastro inválido: " + tipoCadastro + TIPOS_PERMITIDOS_MSG + parametros.keySet());
        }
        
        return getParametroGeralComoInteger(parametros.get(tipoCadastro));
    }

    /**
     * This has the same mapping idea as findRelatoriosEspelho, but it detects an unknown type by a
     * null get result instead of containsKey, and its error message wording differs slightly.
     */
    public Integer findTipoRelatorioEpelho(TipoCadastro tipoCadastro) {
        
        Map<TipoCadastro, ParametroGeralEnum> parametros = Map.of(
            TipoCadastro.IMOBILIARIO, ParametroGeralEnum.TIPO_RELATORIO_CAD_IMOBILIARIO_WEB,
            TipoCadastro.MOBILIARIO, ParametroGeralEnum.TIPO_RELATORIO_CAD_MOBILIARIO_WEB
        );
        
        ParametroGeralEnum parametro = parametros.get(tipoCadastro);
        
        if (parametro == null) {
            throw new EloValidationException("Tipo de cadastro inválido: " + tipoCadastro + ". Os tipos permitidos são: " + parametros.keySet());
        }
        
        return getTipoEspelhoParametroGeralVarcharToInteger(parametro);
    }
    
    /**
     * Reading and parsing are split so that a missing value and a non-numeric value both fail with
     * EloValidationException, each with its own message.
     */
    private Integer getParametroGeralComoInteger(ParametroGeralEnum parametro) {
         String valor = buscarParametroGeral(parametro);
         
         return converterStringToInteger(valor, parametro);
    }
    
    private Integer getTipoEspelhoParametroGeralVarcharToInteger(ParametroGeralEnum parametro) {
        String valor = buscarParametroGeral(parametro);
        
        return converterParaIntegerVarchar(valor, parametro);
    }
    
    /**
     * The parameter is looked up by key and by the tax module code. A missing record, a null valor
     * (map turns it into an empty Optional) and a blank or whitespace-only valor all end in the
     * same "Valor inválido" exception naming the parameter. The returned value is untrimmed.
     */
    private String buscarParametroGeral(ParametroGeralEnum parametro) {
        return Optional.ofNullable(parametroGeralService.findByParametroAndModulo(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                       .map(ParametroGeral::getValor)
                       .filter(v -> !v.trim().isEmpty())
                       .orElseThrow(() -> new EloValidationException(VALOR_INVALIDO_PARAMETRO + parametro.getValue()));
    }
    
    /**
     * The check and the parse both use the trimmed text. For example, " 15 " gives 15, while "abc"
     * throws with the original value quoted in the message.
     */
    private Integer converterStringToInteger(String valor, ParametroGeralEnum parametro) {
        if (!NumberUtils.isParsable(valor.trim())) {
            throw new EloValidationException(VALOR_INVALIDO_PARAMETRO + parametro.getValue() + ": '" + valor + "'");
        }
        
        return Integer.parseInt(valor.trim());
    }
    
    /**
     * Matching ignores letter case because the value is upper-cased before lookup, so "s" gives 0
     * and "U" gives 1. The value is not trimmed, so " S" or any other code such as "X" throws
     * EloValidationException.
     */
    private Integer converterParaIntegerVarchar(String valor, ParametroGeralEnum parametro) {
        Map<String, Integer> conversoes = Map.of(
            VALOR_RELATORIO_TIPO_SISTEMA_VARCHAR.toUpperCase(), VALOR_RELATORIO_TIPO_SISTEMA_INTERGER,
            VALOR_RELATORIO_TIPO_USUARIO_VARCHAR.toUpperCase(), VALOR_RELATORIO_TIPO_USUARIO_INTERGER
        );

        return Optional.ofNullable(conversoes.get(valor.toUpperCase()))
                .orElseThrow(() -> new EloValidationException(
                    VALOR_INVALIDO_PARAMETRO + parametro.getValue() + ": '" + valor + "'"
                ));
    }

    /**
     * The report is validated first, so an unknown report stops the build before any filter,
     * parameter loader or subreport work. dto.getFiltro() is read back after being set, so the
     * subreports get exactly the main filter string.
     */
    private ImprimirRelatorioDTO completeRelatorioDTO(ImprimirRelatorioDTO dto, TipoCadastro tipoCadastro, Long cadastroGeral) {
        validateRelatorio(dto);

        switch (tipoCadastro) {
            case IMOBILIARIO:
                // The filter is a query fragment on the cg alias. For cadastroGeral 123 it reads "
                // cg.TipoCadastro = <type value> and cg.CadastroGeral = 123", where the type value
                // is printed with %d.
                dto.setFiltro(format(" cg.TipoCadastro = %d and cg.CadastroGeral = %d", tipoCadastro.getValue(),
                        cadastroGeral));
                dto.setListParametros(espelhoImobiliarioParamLoader.load());
                dto.setSubReports(getSubReportImobiliarioDTO(dto.getFiltro(), cadastroGeral));
                break;
            case MOBILIARIO:
                // Mobiliary filters use the tcm alias and only the registration number. For
                // example, 123 becomes " ( tcm.CadastroGeral = 123 ) ".
                dto.setFiltro(format(" ( tcm.CadastroGeral = %d ) ", cadastroGeral));
                dto.setListParametros(espelhoMobiliarioParamLoader.load());
                dto.setSubReports(getSubReportMobiliarioDTO(dto.getFiltro()));
                break;
            // The public builders already reject every type except IMOBILIARIO and MOBILIARIO
            // during the parameter lookup, so this branch is only reached if those lookups change.
            default:
                throw new IllegalArgumentException("Tipo de cadastro desconhecido: " + tipoCadastro);
        }
        return dto;
    }

    /**
     * The report is looked up by a composite key of tax module, report type and report id. A null
     * id or type is rejected before the lookup, and a key with no stored report throws with all
     * three values in the message.
     */
    private void validateRelatorio(ImprimirRelatorioDTO dto) {
        TipoRelatorio tipoRelatorio = dto.getTipoRelatorio();
        Integer idRelatorio = dto.getRelatorio();

        // Both values are checked for null before the lookup, so missing values get this message.
        if (Objects.isNull(idRelatorio) || Objects.isNull(tipoRelatorio)) {
            throw new EloValidationException("Tipo de Relatório ou ID do Relatório inválidos.");
        }

        TipoRelatorio tipo = tipoRelatorio;
        Relatorio relatorio = relatorioService
                .findById(RelatorioPK.builder().modulo(ModuloEnum.MODULO_TRIBUTARIO.getValue()).tipoRelatorio(tipo)
                        .relatorio(idRelatorio).build())
                .orElseThrow(() -> new EloValidationException(format(
                        "Não foi possível encontrar relatório com os parâmetros: Módulo: [%s], Tipo Relatório: [%s], Relatório: [%s].",
                        ModuloEnum.MODULO_TRIBUTARIO.getValue(), tipoRelatorio, idRelatorio)));
        // After this line the DTO carries the report id and module as stored, not the one read from the
        // parameter.
        dto.setRelatorio(relatorio.getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
    }

    /**
     * Eleven subreports are named, and most of them reuse the main cg filter. Geminada and
     * SegmentoDemolicao use their own aliases, tcig and tisd, with the same type and registration
     * values. Because the items go into a HashSet, their order is not kept.
     */
    private SubReportDTO getSubReportImobiliarioDTO(String filtro, Long cadastroGeral) {
        SubReportDTO subReportDTO = new SubReportDTO();

        String filtroGeminada = format(" tcig.TipoCadastro = %d and tcig.CadastroGeral = %d",
                TipoCadastro.IMOBILIARIO.getValue(), cadastroGeral);
        String filtroSegmentoDemolicao = format(" tisd.TipoCadastro = %d and tisd.CadastroGeral = %d",
                TipoCadastro.IMOBILIARIO.getValue(), cadastroGeral);

        subReportDTO.setItems(Sets.newHashSet(new SubReportItemDTO("PROPRIETARIOS", filtro),
                new SubReportItemDTO("TESTADA", filtro), new SubReportItemDTO("CAUCAO", filtro),
                new SubReportItemDTO("TERRENO", filtro), new SubReportItemDTO("SEGMENTO", filtro),
                new SubReportItemDTO("ObservacaoImobiliario", filtro), new SubReportItemDTO("AREAVERDE", filtro),
                new SubReportItemDTO("Geminada", filtroGeminada), new SubReportItemDTO("Isencao", filtro),
                new SubReportItemDTO("SegmentoDemolicao", filtroSegmentoDemolicao),
                new SubReportItemDTO("TESTADA_GENERICA", filtro)));

        return subReportDTO;
    }

    /**
     * All six mobiliary subreports share the one tcm filter that the caller passes in.
     */
    private SubReportDTO getSubReportMobiliarioDTO(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO
                .setItems(Sets.newHashSet(new SubReportItemDTO("Atividade", filtro), new SubReportItemDTO("Servico", filtro),
                        new SubReportItemDTO("Socio", filtro), new SubReportItemDTO("Observacao", filtro),
                        new SubReportItemDTO("BOLETIMMOBILIARIO", filtro), new SubReportItemDTO("CNAE", filtro)));
        return subReportDTO;
    }
}
