/*
 * Holds one value per mobiliário attribute, and each field is tagged with a display label, an
 * OrigemCampo constant and a TipoCampo kind. The Java type follows the kind: INTEIRO and
 * AUTOCOMPLETE fields are Long, TEXTO fields String, DATA fields LocalDate and DECIMAL fields
 * BigDecimal.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.batch.alteracaocadastroemmassa.AutoCompleteFieldType;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.enums.OrigemCampo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class CampoEdicaoEmMassaMobiliario {

    /**
     * The only AUTOCOMPLETE entry stores its selection as a Long value, not as an object of the
     * referenced record.
     */
    @AutoCompleteFieldType(label = "Profissional", origin = OrigemCampo.CADASTRO_MOBILIARIO_PROFISSIONAL, tipo = TipoCampo.AUTOCOMPLETE)
    private Long pessoa;

    /**
     * Typed TEXTO and held in a String, unlike the Long-valued INTEIRO fields.
     */
    @AutoCompleteFieldType(label = "Número", origin = OrigemCampo.NUMERO_MOBILIARIO, tipo = TipoCampo.TEXTO)
    private String numero;

    @AutoCompleteFieldType(label = "CEP", origin = OrigemCampo.CEP_MOBILIARIO, tipo = TipoCampo.INTEIRO)
    private Long cep;

    @AutoCompleteFieldType(label = "Número Alvará", origin = OrigemCampo.NUMERO_ALVARA, tipo = TipoCampo.INTEIRO)
    private Long numeroAlvara;

    @AutoCompleteFieldType(label = "Exercício Alvará", origin = OrigemCampo.EXERCICIO_ALVARA, tipo = TipoCampo.INTEIRO)
    private Long exercicioAlvara;

    /**
     * DATA fields use LocalDate, which carries no time of day or zone.
     */
    @AutoCompleteFieldType(label = "Data Alvará", origin = OrigemCampo.DATA_ALVARA, tipo = TipoCampo.DATA)
    private LocalDate dataAlvara;

    @AutoCompleteFieldType(label = "Validade Alvará", origin = OrigemCampo.DATA_VALIDADE_ALVARA, tipo = TipoCampo.DATA)
    private LocalDate dataValidadeAlvara;

    @AutoCompleteFieldType(label = "Data de Abertura", origin = OrigemCampo.DATA_ABERTURA, tipo = TipoCampo.DATA)
    private LocalDate dataAbertura;

    @AutoCompleteFieldType(label = "Processo", origin = OrigemCampo.ID_PROCESSO_ABERTURA, tipo = TipoCampo.INTEIRO)
    private Long idProcessoAbertura;

    @AutoCompleteFieldType(label = "Protocolo", origin = OrigemCampo.PROTOCOLO, tipo = TipoCampo.TEXTO)
    private String protocolo;

    @AutoCompleteFieldType(label = "Observação Alvará", origin = OrigemCampo.OBSERVACAO_ALVARA, tipo = TipoCampo.TEXTO)
    private String observacaoAlvara;

    /**
     * The start and end audit dates are independent fields, and this class enforces no order
     * between them.
     */
    @AutoCompleteFieldType(label = "Data Inicial Auditoria", origin = OrigemCampo.DATA_AUDITORIA_INICIO, tipo = TipoCampo.DATA)
    private LocalDate dataAuditoriaInicio;

    @AutoCompleteFieldType(label = "Data Final Auditoria", origin = OrigemCampo.DATA_AUDITORIA_FIM, tipo = TipoCampo.DATA)
    private LocalDate dataAuditoriaFim;

    @AutoCompleteFieldType(label = "Data de Homologação", origin = OrigemCampo.DATA_HOMOLOGACAO, tipo = TipoCampo.DATA)
    private LocalDate dataHomologacao;

    @AutoCompleteFieldType(label = "Exercício Processo", origin = OrigemCampo.EXERCICIO_PROCESSO_ABERTURA, tipo = TipoCampo.INTEIRO)
    private Long exercicioProcessoAbertura;

    @AutoCompleteFieldType(label = "Área Total Utilizada", origin = OrigemCampo.AREA_UTILIZADA, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaUtilizada;

    @AutoCompleteFieldType(label = "Área Construída Utilizada", origin = OrigemCampo.AREA_CONSTRUIDA_MOBILIARIO, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaConstruida;

    @AutoCompleteFieldType(label = "Área Bombeiro", origin = OrigemCampo.AREA_BOMBEIRO, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaBombeiro;

    @AutoCompleteFieldType(label = "Área Pátio", origin = OrigemCampo.AREA_PATIO, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaPatio;

    @AutoCompleteFieldType(label = "Área Publicidade Luminoso", origin = OrigemCampo.AREA_PUBLICIDADE_1, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaPublicidade1;

    @AutoCompleteFieldType(label = "Área Publicidade Luminada", origin = OrigemCampo.AREA_PUBLICIDADE_2, tipo = TipoCampo.DECIMAL)
    private BigDecimal areaPublicidade2;

    /**
     * Every field has an object type, so a field left unset stays null rather than taking a zero
     * default; for example, qtdeFuncionario is null, not 0, on a new instance.
     */
    @AutoCompleteFieldType(label = "Quantidade de Funcionários", origin = OrigemCampo.QTD_FUNCIONARIO, tipo = TipoCampo.INTEIRO)
    private Long qtdeFuncionario;
}
