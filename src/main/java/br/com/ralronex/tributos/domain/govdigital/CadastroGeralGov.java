/*
 * Read-only entity backed by a SQL subselect instead of a table, giving one row per pessoa linked
 * to an active cadastro geral. Each row also carries the cadastro's address descriptions, the name
 * of the pessoa registered on it, its inscricao cadastral and the earliest open due date of its
 * constituted debts. Immutable means Hibernate never writes these rows. Rows are identified by the
 * IdClass pair of cadastro geral and pessoa.
 */
package br.com.ralronex.tributos.domain.govdigital;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

/**
 * Equality uses only the two key fields, so two instances for the same cadastro geral and pessoa
 * are equal even if other columns differ.
 */
@ToString
@Entity
@Immutable
@EqualsAndHashCode(of = {"idCadastroGeral", "idPessoa"})
@Subselect(CadastroGeralGov.QUERY)
@IdClass(CadastroGeralGov.Key.class)
public class CadastroGeralGov implements Serializable {

    /**
     * The id is the cadastro geral key together with the pessoa. The column aliases in QUERY are written to
     * match these field names, so renaming a field means renaming its alias as well.
     */
    @Getter
    @Id
    @Column(name = "idcadastrogeral")
    private Long idCadastroGeral;
    // Within the inner UNION, a pessoa linked to the same cadastro geral by several rows collapses
    // into one row, because UNION drops duplicates. The same pessoa can still appear once for each
    // cadastro it is linked to.
    @Getter
    @Id
    private Long idPessoa;
    @Getter
    private String tipoPessoa;
    @Getter
    private String nome;
    @Getter
    private String cnpjCpf;
    // The tipo chooses which branch of the query supplied the pessoa: 1 takes proprietarios, 2
    // takes contrato social partners, and any other tipo takes the pessoa on the cadastro itself.
    @Getter
    private Long tipoCadastro;
    @Getter
    private Long cadastroGeral;
    // The address fields come from left outer joins, so each is null when the cadastro has no
    // matching logradouro, bairro or cidade. The tipo logradouro is reached through the logradouro
    // and is null whenever that is.
    @Getter
    private String enderecocomplemento;
    @Getter
    private String logradouroDescricao;
    @Getter
    private String tipologradouroDescricao;
    @Getter
    private String bairroDescricao;
    @Getter
    private String cidadeDescricao;
    @Getter
    private String uf;
    @Getter
    private String enderecoNumero;
    @Getter
    private String cep;
    // Holds the minimum due date among parcelas of debts with CONSTITUIDO 'S' whose situacao has
    // TIPO 'A', or null when no parcela qualifies. Debts are matched on tipo cadastro and cadastro
    // geral only, so parcelas of every entidade and exercicio count.
    @Getter
    private LocalDate dataVencimentoAberto;
    // This is the pessoa stored on the cadastro geral (CG.PESSOA). For tipos 1 and 2 it can differ
    // from idPessoa; for the other tipos it always equals idPessoa, since that branch joins on
    // CG.PESSOA.
    @Getter
    private Long idPessoaCadastro;
    // Left-joined from pessoa on idPessoaCadastro, so null when no pessoa matches.
    @Getter
    private String pessoaCadastroNome;
    // Filled only when a cadastro imobiliario points at this cadastro geral; otherwise null.
    @Getter
    private String inscricaoCadastral;

    // Pessoas linked to each cadastro geral: owners for tipo 1, partners of the contrato social for tipo 2,
    // the registered pessoa for the other tipos; plus the earliest open due date of its constituted debts.
    public static final String QUERY = """
                 SELECT pessoas.idpessoa, pessoas.tipopessoa, pessoas.nome, pessoas.cnpjcpf, pessoas.idcadastrogeral,
                   A.TIPOCADASTRO, A.CADASTROGERAL, A.complemento as enderecocomplemento,
                    l.descricao as logradourodescricao,
                    t.descricao as tipologradourodescricao,
                    b.descricao as bairrodescricao,
                    c.descricao as cidadedescricao,
                    c.unidadefederacao as uf,
                    pessoas.idpessoacadastro,
                    pes.nome as pessoacadastroNome,
                    imob.inscricaocadastral,
                    a.numero as enderecoNumero, a.cep,
                    (SELECT MIN(PAR.DATAVENCIMENTO)  FROM TRIBDEBITO DEB
                                INNER JOIN TRIBDEBITOPARCELA PAR ON DEB.ENTIDADE = PAR.ENTIDADE
                                           AND DEB.EXERCICIO = PAR.EXERCICIO
                                           AND DEB.TIPOCADASTRO = PAR.TIPOCADASTRO
                                AND DEB.CADASTROGERAL = PAR.CADASTROGERAL
                                AND DEB.GUIARECOLHIMENTO = PAR.GUIARECOLHIMENTO
                                AND DEB.SUBDIVIDA = PAR.SUBDIVIDA
                                INNER JOIN TRIBSITUACAOPARCELA SIT ON PAR.SITUACAODEBITO = SIT.SITUACAOPARCELA
                                INNER JOIN TRIBTIPOSITUACAOPARCELA TIP ON SIT.TIPOSITUACAOPARCELA = TIP.TIPOSITUACAOPARCELA
                                                         WHERE DEB.TIPOCADASTRO = A.TIPOCADASTRO
                                                           AND DEB.CADASTROGERAL = A.CADASTROGERAL
                                                           AND DEB.CONSTITUIDO = 'S'
                                                           AND TIP.TIPO = 'A' ) AS DATAVENCIMENTOABERTO
                 FROM (
                  SELECT
                        PESSOA.PESSOA AS IDPESSOA,
                        PESSOA.TIPOPESSOA AS TIPOPESSOA,
                        PESSOA.NOME AS NOME,
                        PESSOA.CNPJ_CPF AS CNPJCPF,
                        CG.IDKEY AS IDCADASTROGERAL,
                        CG.PESSOA AS IDPESSOACADASTRO
                  FROM PESSOA PESSOA
                  JOIN TRIBPROPRIETARIO PROP ON PESSOA.PESSOA = PROP.PESSOA
                  JOIN TRIBCADASTROGERAL CG
                   	 ON PROP.TIPOCADASTRO = CG.TIPOCADASTRO
                  	AND PROP.CADASTROGERAL = CG.CADASTROGERAL
                  WHERE CG.EXCLUSAOLOGICA = 'N'
                  AND CG.TIPOCADASTRO = 1
                 UNION
                  SELECT
                        PESSOA.PESSOA AS IDPESSOA,
                        PESSOA.TIPOPESSOA AS TIPOPESSOA,
                        PESSOA.NOME AS NOME,
                        PESSOA.CNPJ_CPF AS CNPJCPF,
                        CG.IDKEY AS IDCADASTROGERAL,
                        CG.PESSOA AS IDPESSOACADASTRO
                  FROM PESSOA PESSOA
                  JOIN TRIBCADASTROGERAL CG
                     ON CG.PESSOA = PESSOA.PESSOA
                  WHERE CG.EXCLUSAOLOGICA = 'N'
                  AND CG.TIPOCADASTRO NOT IN (1,2)
                  UNION
                  SELECT
                        PESSOA.PESSOA AS IDPESSOA,
                        PESSOA.TIPOPESSOA AS TIPOPESSOA,
                        PESSOA.NOME AS NOME,
                        PESSOA.CNPJ_CPF AS CNPJCPF,
                        CG.IDKEY AS IDCADASTROGERAL,
                        CG.PESSOA AS IDPESSOACADASTRO
                  FROM PESSOA PESSOA
                  JOIN TRIBCONTRATOSOCIALPESSOA CSP ON CSP.PESSOA = PESSOA.PESSOA
                  JOIN TRIBCONTRATOSOCIAL CS ON CS.IDKEY = CSP.TRIBCONTRATOSOCIAL_IDKEY
                  JOIN TRIBCADASTROMOBILIARIO CM ON CM.TRIBCADASTROGERAL_IDKEY = CS.TRIBCADASTROMOBILIARIO_IDKEY
                  JOIN TRIBCADASTROGERAL CG ON CG.IDKEY = CM.TRIBCADASTROGERAL_IDKEY
                  WHERE CG.EXCLUSAOLOGICA = 'N'
                  AND CG.TIPOCADASTRO = 2
                 ) pessoas
                 JOIN TRIBCADASTROGERAL A
                   ON A.IDKEY = pessoas.IDCADASTROGERAL
                 left outer join logradouro l
                   on l.idkey = a.logradouro_idkey
                 left outer join tipologradouro t
                   on t.tipologradouro = l.tipologradouro
                 left outer join bairro b
                   on b.idkey = a.bairro_idkey
                 left outer join cidade c
                   on c.cidade = a.cidade
                 left outer join pessoa pes
                   on pes.pessoa = pessoas.idpessoacadastro
                 left outer join tribcadastroimobiliario imob
                   on imob.tribcadastrogeral_idkey = a.idkey
        """;

    /**
     * Key of a row: the cadastro geral together with the pessoa.
     */
    @EqualsAndHashCode
    public static class Key implements Serializable {
        /**
         * IdClass requires these fields to match the entity's Id fields in name and type.
         */
        private Long idCadastroGeral;
        private Long idPessoa;
    }

}
