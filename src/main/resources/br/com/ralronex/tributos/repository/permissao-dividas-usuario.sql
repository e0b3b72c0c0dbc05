-- Dívidas (tribGuiaRecolhimento) da entidade e exercício dados com as permissões do usuário em cada uma
-- (tribGuiaRecolhimentoUsuario: inserir e cancelar; falso quando o usuário não tem linha para a dívida).
SELECT CAST(:usuario AS VARCHAR(100))        AS usuario,
       tgr.entidade                          AS entidade,
       tgr.exercicio                         AS exercicio,
       tgr.guiarecolhimento                  AS divida,
       tgr.descricao                         AS descricaoDivida,
       COALESCE(gu.inserir, FALSE)           AS inserir,
       COALESCE(gu.cancelar, FALSE)          AS cancelar
  FROM tribguiarecolhimento tgr
  LEFT JOIN tribguiarecolhimentousuario gu
    ON gu.entidade = tgr.entidade
   AND gu.exercicio = tgr.exercicio
   AND gu.guiarecolhimento = tgr.guiarecolhimento
   AND gu.usuario = :usuario
 WHERE tgr.entidade = :entidade
   AND tgr.exercicio = :exercicio
 ORDER BY tgr.guiarecolhimento
