/*
 * Serves IntegracaoCartorioImportacao records: it pages them through an RSQL filter into summary
 * DTOs, finds one by its import hash, saves through the repository, and turns a record's stored
 * file into a signed download URL through the storage client. The class-level @Transactional runs
 * each public method in a transaction.
 */
package br.com.ralronex.tributos.service.integracaocartorio;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioImportacao;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioImportacaoResumoDTO;
import br.com.ralronex.tributos.repository.integracaocartorio.IntegracaoCartorioImportacaoRepository;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class IntegracaoCartorioImportacaoService extends CrudService<IntegracaoCartorioImportacao, Long> {

	private final IntegracaoCartorioImportacaoRepository repository;
	private final ArquivoStorageFeignClient arquivoStorageFeignClient;

	/**
	 * findByRsql comes from CrudService, and Page.map turns each entity on the page into its
	 * summary DTO while keeping the page's size and total.
	 */
	public Page<IntegracaoCartorioImportacaoResumoDTO> findAll(String rsqlFilter, Pageable pageable) {
		return findByRsql(rsqlFilter, pageable).map(IntegracaoCartorioImportacaoResumoDTO::from);
	}

	public Optional<IntegracaoCartorioImportacao> findByHash(String hashImportacao) {
		return repository.findByHashImportacao(hashImportacao);
	}

	public IntegracaoCartorioImportacao salvar(IntegracaoCartorioImportacao importacao) {
		return repository.save(importacao);
	}

	/**
	 * Makes two storage calls in order: it reads the file metadata by the record's idArquivoS3,
	 * then asks for a signed URL built from that file's full path and name.
	 */
	public String download(Long id) {
		IntegracaoCartorioImportacao importacao = findOne(id);

		ArquivoDTO arquivoDTO = arquivoStorageFeignClient.findOne(importacao.getIdArquivoS3());

		return arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome()).getUrlAssinada();
	}
}
