package br.com.ralronex.tributos.dto.sisobra;

import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field. Two instances
 * are equal only when all fields match, including idSisObraHabitese and situacaoEnvio. No field
 * has an initializer, so every getter returns null until it is set. Changing a field changes
 * hashCode, so an instance kept in a HashSet or used as a map key must not be modified.
 */
@Data
public class SisObraHabiteseDTO {

    // dados Habitese
    private String nroAlvaraHabitese;
    private LocalDate dataAlvaraHabitese;

    private Long anoAlvaraHabitese;

    // dados Documento
    private Long exercicioDocumento;
    private Long tipoDocumento;
    private Long documento;
    private LocalDate dataEmissao;
    private LocalDate certDataEmissao;

    // dados Projeto
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicioProjeto;
    private Long projeto;
    private LocalDate dataInicio;
    private LocalDate dataEncerramento;
    private Long situacao; // situação do Projeto
    private String aprovado;
    private String numeroProcesso;

    // Dados de Responsáveis
    private Long pessoa; // Titular Imóvel
    private Long pessoaResponsavel; // Responsável Projeto
    private Long tipoVinculo; // Vinculo Responsável Projeto

    // Dados do Documento Cadastro Geral Imobiliário
    private LocalDate dataEmissaoDoc;

    // Dados da Obra
    private String obraNome;
    private String obraTipoLogradouro;
    private String obraLogradouro;
    private String obraNumero;
    private String obraComplemento;
    private String obraBairro;
    private String obraCEP;

    /**
     * The generated equals uses BigDecimal.equals, which also compares scale. For example, 10.0
     * and 10.00 make two otherwise identical DTOs unequal, so compare with compareTo when only the
     * amount matters.
     */
    private BigDecimal areaTotal;
    private BigDecimal area;

    // Dados do Proprietário da Obra
    private String cnpjProprietarioObra;
    private String cpfProprietarioObra;

    // Dados do Responsável pelo Projeto
    private String nomeRespProjeto;
    private String nroCarteiraRespProjeto;
    private String tipoCarteiraRespProjeto;
    // Dados do Responsável pela execução

    private String nomeRespExec;
    private String nroCarteiraRespExec;
    private String tipoCarteiraRespExec;

    // arquiteto e engenheiro responsáveis pelo projeto
    private String nomeArquitetoRespProj;
    private String nomeEngenheiroRespProj;
    private String cauArquitetoRespProj;
    private String creaEngenheiroRespProj;
    // arquiteto e engenheiro responsáveis pela execução
    private String nomeArquitetoRespExec;
    private String nomeEngenheiroRespExec;
    private String cauArquitetoRespExec;
    private String creaEngenheiroRespExec;

    private String artEngenheiro;
    private String trtTecnicoInd;
    private String rrtArquiteto;

    // Dados Proprietário Imóvel
    private String proprietarioImovel;

    private String cpfDonoObra;
    private String cnpjDonoObra;
    private String cpfConstrutora;
    private String cnpjConstrutora;
    private String cpfIncorporadora;
    private String cnpjIncorporadora;
    private String cpfLiderConsorcio;
    private String cnpjLiderConsorcio;
    private String cpfConsorcio;
    private String cnpjConsorcio;

    private String cnpjCpfDocumento;

    private SituacaoEnvioSisobra situacaoEnvio;

    private Long idSisObraHabitese;

    private Long tipoDocumentoAlvara;

}
