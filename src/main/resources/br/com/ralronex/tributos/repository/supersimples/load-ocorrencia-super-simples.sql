-- Fiscal pendencies of the cadastro (:tipoCadastro, :cadastroGeral) for the Simples Nacional check: one
-- text (column resultado) per guia and exercício of a constituted debt of entidade :entidade with a parcela
-- open (situação of type 1, Aberto/Devedor; suspended ones do not count) and due before :dataVencimento.
-- The format placeholder receives either nothing or "and guia.supersimples = 'S' " (only Super Simples
-- guias), so guia exposes that flag as S/N and the file holds no other percent sign. The caller aggregates
-- the distinct texts.
SELECT DISTINCT 'Débito em aberto no cadastro ' || par.tipocadastro || '/' || par.cadastrogeral
                || ': ' || COALESCE(guia.descricao, CAST(par.guiarecolhimento AS VARCHAR(20)))
                || ' - exercício ' || par.exercicio AS resultado
  FROM tribdebito deb
  JOIN tribdebitoparcela par
    ON par.entidade = deb.entidade
   AND par.exercicio = deb.exercicio
   AND par.tipocadastro = deb.tipocadastro
   AND par.cadastrogeral = deb.cadastrogeral
   AND par.guiarecolhimento = deb.guiarecolhimento
   AND par.subdivida = deb.subdivida
  JOIN tribsituacaoparcela sp
    ON sp.situacaoparcela = par.situacaodebito
  JOIN (SELECT g.entidade,
               g.exercicio,
               g.guiarecolhimento,
               g.descricao,
               CASE WHEN g.supersimples = TRUE THEN 'S' ELSE 'N' END AS supersimples
          FROM tribguiarecolhimento g) guia
    ON guia.entidade = deb.entidade
   AND guia.exercicio = deb.exercicio
   AND guia.guiarecolhimento = deb.guiarecolhimento
 WHERE deb.entidade = :entidade
   AND deb.tipocadastro = :tipoCadastro
   AND deb.cadastrogeral = :cadastroGeral
   AND deb.constituido = 'S'
   AND sp.tiposituacaoparcela = 1
   AND par.datavencimento < :dataVencimento
   %s
