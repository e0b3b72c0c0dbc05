/*
 * Registers the person behind a Sanepar payment item and links the item's matricula to that
 * person's registration. adequarVinculos creates the person and standalone registration from the
 * item's document and name, reloads the registration by the returned id, and then attaches a new
 * principal matricula to it and saves. The registration step must run first, because the matricula
 * points to the entity it returns.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;
import br.com.ralronex.tributos.service.CadastroAvulsoService;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class AdequacoesBaixaSaneparService {

    private final CadastroAvulsoService cadastroAvulsoService;

    private static final int TIPO_DOCUMENTO_CPF = 1;
    private static final int TIPO_DOCUMENTO_CNPJ = 2;

    private static final int TAMANHO_CPF = 11;
    private static final int TAMANHO_CNPJ = 14;

    public void adequarVinculos(BaixaSaneparItem item) {
        CadastroGeral cadastro = incluirPessoaAndCadastro(item);
        vinculaMatriculaCadastro(item, cadastro);
    }

    // Keeps only the trailing digits that make up a CPF or a CNPJ
    private String adequaDocumento(BaixaSaneparItem item) {
        // Type 1 (CPF) keeps 11 characters, and any other type, not only 2, keeps 14. For example,
        // "00012345678901" with type 1 becomes "12345678901". The number must have at least that
        // many characters, or substring throws StringIndexOutOfBoundsException.
        int tamanhoDocumento = (item.getDocTipo() == TIPO_DOCUMENTO_CPF) ? TAMANHO_CPF : TAMANHO_CNPJ;

        String documento = item.getDocNumero();

        return documento.substring(documento.length() - tamanhoDocumento);
    }

    private CadastroGeral incluirPessoaAndCadastro(BaixaSaneparItem item) {
        IncluirPessoaRequestDTO pessoaRequest = new IncluirPessoaRequestDTO();

        // Every type other than CPF becomes JURIDICA, which matches the 14-digit length chosen in
        // adequaDocumento.
        pessoaRequest.setTipoPessoa((item.getDocTipo() == TIPO_DOCUMENTO_CPF) ? TipoPessoa.FISICA : TipoPessoa.JURIDICA);
        pessoaRequest.setCnpjCpf(adequaDocumento(item));
        pessoaRequest.setNome(item.getNome());

        // The trade name is set only for type 2, and it copies the same name.
        if (item.getDocTipo() == TIPO_DOCUMENTO_CNPJ) {
            pessoaRequest.setNomeFantasia(item.getNome());
        }

        IncluirPessoaAndCadastroAvulsoResponseDTO response = cadastroAvulsoService.incluirCadastroAvulsoEPessoa(pessoaRequest);

        // The registration is fetched again by the response id, so the entity changed and saved in
        // vinculaMatriculaCadastro is the loaded one.
        return cadastroAvulsoService.buscaCadastroAvulso(response.getIdCadastro());

    }

    private void vinculaMatriculaCadastro(BaixaSaneparItem item, CadastroGeral cadastro) {
        SaneparMatricula matricula = new SaneparMatricula();

        matricula.setMatricula(item.getMatricula());
        matricula.setCadastroGeral(cadastro);
        // The new matricula is always marked principal, and existing matriculas in the collection
        // are left untouched.
        matricula.setPrincipal(true);

        // The matricula has no save of its own here and is persisted through the registration
        // saved on the next line.
        cadastro.getSaneparMatriculas().add(matricula);

        cadastroAvulsoService.save(cadastro);
    }
}
