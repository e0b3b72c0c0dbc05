/*
 * Dataset row whose Long codes sit beside matching _Desc strings, with Lombok @Data supplying the
 * accessors. gerarIdentificacaoOrigem builds a fixed-width key from six fields, stores it in
 * identificacaoOrigem and returns it.
 */
package br.com.ralronex.tributos.report.datasetrecord;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class DebitoAutomaticoDatasetRecord implements DatasetRecord {

    /**
     * These are pad widths for the key segments, and they sum to 27.
     */
    public static final int TAM_MAX_TIPO_CADASTRO = 2;
    public static final int TAM_MAX_CADASTRO_GERAL = 12;
    public static final int TAM_MAX_EXERCICIO = 4;
    public static final int TAM_MAX_GUIA_RECOLHIMENTO = 3;
    public static final int TAM_MAX_SUB_DIVIDA = 3;
    public static final int TAM_MAX_OPCAODEB_AUTOMATICO = 3;
    private static final long serialVersionUID = 1L;

    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subDivida;
    private Long opcaoDebitoAutomatico;
    private String identificacao;
    private String identificacaoOrigem;
    private Long formaPagamento;
    private String formaPagamento_Desc;
    private Long convenio;
    private String convenio_Desc;
    private Long banco;
    private String banco_Desc;

    public String gerarIdentificacaoOrigem() {
        // All six fields must be non-null because toString is called on each one. leftPad never
        // truncates, so a value longer than its width shifts every later segment. For example,
        // tipo 1, cadastro 345, exercicio 24, guia 7, subDivida 0 and opcao 1 give
        // 010000000003450024007000001.
        String strIdentificacaoOrigem =
                StringUtils.leftPad(getTipoCadastro().toString(), TAM_MAX_TIPO_CADASTRO, "0")
                        + StringUtils.leftPad(getCadastroGeral().toString(), TAM_MAX_CADASTRO_GERAL, "0")
                        + StringUtils.leftPad(getExercicio().toString(), TAM_MAX_EXERCICIO, "0")
                        + StringUtils.leftPad(getGuiaRecolhimento().toString(), TAM_MAX_GUIA_RECOLHIMENTO, "0")
                        + StringUtils.leftPad(getSubDivida().toString(), TAM_MAX_SUB_DIVIDA, "0")
                        + StringUtils.leftPad(getOpcaoDebitoAutomatico().toString(), TAM_MAX_OPCAODEB_AUTOMATICO, "0");
        // The key is stored on the record so that later reads of identificacaoOrigem see it.
        setIdentificacaoOrigem(strIdentificacaoOrigem);
        return getIdentificacaoOrigem();
    }
}
