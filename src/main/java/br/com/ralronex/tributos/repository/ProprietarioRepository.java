package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProprietarioRepository extends CrudRepository<Proprietario, Long> {

	/**
	 * Search by document number, upper-cased name or id as text. The search value is used as
	 * given, so the caller supplies the LIKE wildcards, and upper case for the name to match. A
	 * CadastroGeral counts if the person owns it or is its own pessoa. People with no live
	 * CadastroGeral are dropped by the inner join. Only the contact whose codigo equals
	 * sequenciaContato is kept, or none when the person has no such contact.
	 */
	@Query("SELECT  new br.com.ralronex.tributos.dto.AtendimentoPessoaDTO(" +
			"       pessoa.id as codigoPessoa, " +
			"       pessoa.tipoPessoa as tipoPessoa, " +
			"       pessoa.nome as nome, " +
			"       pessoa.cnpjCpf as cnpjCpf, " +
			"       count(distinct cg.id) as quantidadeCadastros, " +
			"       cp.id as contatoId, " +
			"       cp.codigo as contatoCodigo, " +
			"       cp.telefoneCelular as telefoneCelular, " +
			"       cp.telefoneResidencial as telefoneResidencial, " +
			"       cp.telefoneComercial as telefoneComercial " +
			" ) " +
			" FROM Pessoa pessoa " +
			" left outer join Proprietario prop on prop.pessoa.id = pessoa.id " +
			" join CadastroGeral cg on cg.id = prop.cadastroGeral.id or cg.pessoa.id = pessoa.id " +
			" left join pessoa.contatos cp on cp.codigo = pessoa.sequenciaContato " +
			" WHERE (pessoa.cnpjCpf like :search OR UPPER(pessoa.nome) LIKE :search OR CAST(pessoa.id AS string) LIKE :search ) " +
			" and cg.exclusaoLogica = false " +
			" GROUP BY pessoa.id, pessoa.tipoPessoa, pessoa.nome, pessoa.cnpjCpf, cp.id, cp.codigo, " +
			"          cp.telefoneCelular, cp.telefoneResidencial, cp.telefoneComercial ")
	Page<AtendimentoPessoaDTO> findPessoa(@Param("search") String search, Pageable pageable);


	/**
	 * Every row is tagged with the literal vinculo type 'PR'. An owner row needs a matching
	 * TRIBVINCULO row to appear. Spring Data requires a Stream result to be read inside a
	 * transaction and closed after use.
	 */
	@Query(value =
			"SELECT " +
					"    CG.CADASTROGERAL as cadastroGeral, " +
					"    CG.IDCADASTROGERALISS as idCadastroGeralIss, " +
					"    P.PESSOA as pessoa, " +
					"    CG.TIPOCADASTRO as tipoCadastro, " +
					"     CAST('PR' AS VARCHAR(2)) AS tipoVinculo " +
					" FROM PESSOA P " +
					" JOIN TRIBPROPRIETARIO PP ON " +
					"     P.PESSOA = PP.PESSOA " +
					" JOIN TRIBCADASTROGERAL CG ON " +
					"     PP.TIPOCADASTRO = CG.TIPOCADASTRO " +
					"     AND PP.CADASTROGERAL = CG.CADASTROGERAL " +
					" JOIN TRIBVINCULO V ON " +
					"     PP.VINCULO = V.VINCULO " +
					" WHERE P.CNPJ_CPF = ?1 " +
					"     AND CG.EXCLUSAOLOGICA = 'N' ",
			nativeQuery = true)
	Stream<CadastroGeralResponsavelProjection> findResponsavel(String cnpjCpf);


	/**
	 * Empty when this pessoa has no owner link to this cadastro.
	 */
	Optional<Proprietario> findByPessoaAndCadastroGeral(Pessoa pessoa, CadastroGeral cadastroGeral);
}
