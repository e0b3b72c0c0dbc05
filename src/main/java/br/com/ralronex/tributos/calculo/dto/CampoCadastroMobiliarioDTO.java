/*
 * Declares no behaviour of its own. The class annotation names the mobiliário table, and each
 * field annotation gives the label for the column of the same name, so renaming a field renames
 * the column it points to. The fields are text codes and S/N flags, Long codes, Double areas and
 * LocalDate dates, and @Data adds accessors, equals, hashCode and toString over all of them.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.time.LocalDate;

import lombok.Data;

/**
 * Columns of tribcadastromobiliario offered as filter, order and print fields (field name = column name).
 */
@Data
@AutoCompleteDetail(table = "tribcadastromobiliario")
public class CampoCadastroMobiliarioDTO {

    @AutoCompleteDetail(label = "Registro federal")
    private String registrofederal;

    @AutoCompleteDetail(label = "Número da junta comercial")
    private String juntacomercial;

    @AutoCompleteDetail(label = "Inscrição estadual")
    private String inscricaoestadual;

    @AutoCompleteDetail(label = "Número de registros")
    private String numeroregistro;

    @AutoCompleteDetail(label = "Microempresa (S/N)")
    private String microempresa;

    /**
     * Areas are boxed Double: a null column stays null, and values are binary floating point, so a
     * decimal area such as 0.1 is held only approximately.
     */
    @AutoCompleteDetail(label = "Área utilizada")
    private Double areautilizada;

    @AutoCompleteDetail(label = "Data de abertura")
    private LocalDate dataabertura;

    @AutoCompleteDetail(label = "Data de validade do alvará")
    private LocalDate datavalidadealvara;

    @AutoCompleteDetail(label = "Data de encerramento")
    private LocalDate dataencerramento;

    @AutoCompleteDetail(label = "Data da última fiscalização")
    private LocalDate dataultimafiscalizacao;

    @AutoCompleteDetail(label = "Categoria do mobiliário")
    private Long categoriamobiliario;

    @AutoCompleteDetail(label = "Classificação do cadastro")
    private Long classificacaomobiliario;

    @AutoCompleteDetail(label = "Data de abertura do alvará")
    private LocalDate dataalvara;

    /**
     * This and the next field form a pair, like tipocadastro and cadastrogeral of the general
     * cadastro fields, naming a linked imobiliário cadastro by type and code.
     */
    @AutoCompleteDetail(label = "Tipo de cadastro imobiliário")
    private Long tipocadastroimobiliario;

    @AutoCompleteDetail(label = "Código do cadastro imobiliário")
    private Long cadastrogeralimobiliario;

    /**
     * Exercício and número of the alvará are separate columns, and nothing here keeps them
     * consistent with dataalvara or datavalidadealvara.
     */
    @AutoCompleteDetail(label = "Exercício do alvará")
    private Long exercicioalvara;

    @AutoCompleteDetail(label = "Número do alvará")
    private Long numeroalvara;

    @AutoCompleteDetail(label = "Quantidade de funcionários")
    private Long quantidadefuncionario;

    @AutoCompleteDetail(label = "Cadastro do escritório responsável")
    private Long cmcresponsavel;

    /**
     * The two publicity areas are kept apart under numbered names; only their labels tell them
     * apart.
     */
    @AutoCompleteDetail(label = "Área de luminoso")
    private Double areapublicidade1;

    @AutoCompleteDetail(label = "Área de luminada")
    private Double areapublicidade2;

    @AutoCompleteDetail(label = "Data de início da auditoria")
    private LocalDate dataauditoriainicio;

    @AutoCompleteDetail(label = "Data final da auditoria")
    private LocalDate dataauditoriafim;

    @AutoCompleteDetail(label = "Data de homologação da auditoria")
    private LocalDate datahomologacao;

    @AutoCompleteDetail(label = "Ramo de atividade")
    private Long ramoatividade;

    @AutoCompleteDetail(label = "Área de bombeiro")
    private Double areabombeiro;

    /**
     * The S/N flags are text, so their values pass through as the column holds them, with no
     * boolean conversion.
     */
    @AutoCompleteDetail(label = "Dispensa de nota fiscal (S/N)")
    private String dispensanotafiscal;

    @AutoCompleteDetail(label = "Substituto tributário (S/N)")
    private String substituicaotributaria;

    @AutoCompleteDetail(label = "Utiliza cupom Fiscal (S/N)")
    private String utilizacupomfiscal;

    @AutoCompleteDetail(label = "Natureza jurídica mobiliário")
    private Long idnaturezajuridica;

    @AutoCompleteDetail(label = "Área de pátio")
    private Double areapatio;

    @AutoCompleteDetail(label = "Área construída utilizada")
    private Double areaconstruida;

    @AutoCompleteDetail(label = "Setor de vistoria")
    private Long setorvistoria;

    @AutoCompleteDetail(label = "Local de vistoria")
    private Long lotacaovistoria;

    /**
     * Kept as text, so whatever code format the column holds is carried as is.
     */
    @AutoCompleteDetail(label = "Grau de risco")
    private String graurisco;

    @AutoCompleteDetail(label = "Data de início das atividades")
    private LocalDate datainicioatividades;

    @AutoCompleteDetail(label = "Data de inclusão do cadastro")
    private LocalDate datainclusao;

    @AutoCompleteDetail(label = "Data da última alteração no cadastro")
    private LocalDate dataalteracao;

    @AutoCompleteDetail(label = "Vistoriado")
    private String vistoriado;

    @AutoCompleteDetail(label = "Visível na NFSE")
    private String visivelnfse;

    @AutoCompleteDetail(label = "Situação do cadastro mobiliário")
    private Long situacaomobiliario;

    @AutoCompleteDetail(label = "Tipo da situação do cadastro mobiliário")
    private Long tiposituacaomobiliario;

    @AutoCompleteDetail(label = "Último regime fiscal vinculado ao cadastro")
    private Long idregimefiscal;

    @AutoCompleteDetail(label = "Código do horário especial")
    private Long horarioespecial;

    @AutoCompleteDetail(label = "Código da pessoa mobiliário")
    private Long pessoamobiliario;

    /**
     * cidade and bairro share name and label with fields of CampoCadastroGeralDTO; only the table
     * named on each class tells the two apart.
     */
    @AutoCompleteDetail(label = "Código da cidade")
    private Long cidade;

    @AutoCompleteDetail(label = "Código do bairro")
    private Long bairro;

    @AutoCompleteDetail(label = "Tipo pessoa")
    private String tipopessoa;

    /**
     * The CBO code is text, so any leading zero is kept, unlike the Long codes above.
     */
    @AutoCompleteDetail(label = "Código CBO principal")
    private String cbo;
}
